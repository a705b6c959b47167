/*
 * A shrinking square that flies from its launch point toward a target shared by all flakes;
 * setTarget must come before launch. update moves it and shrinks it, and draw fills it only while
 * its corner is strictly inside the screen. A new flake sits at pixel 16383 on both axes until
 * launched.
 */
package unnamed;

// positions, speeds and size are fixed-point values with 10 fractional bits
final class Flake {

	private int vy;
	private int vx;
	private static int targetX;
	private static int targetY;
	private int x;
	private int y;
	private int size;

	Flake() {
		this.x = 0x00ffffff;
		this.y = 0x00ffffff;
		this.vx = 0;
		this.vy = 0;
		this.size = 0;
	}

	final void launch(int x, int y) {
		this.x = (x << 10);
		this.y = (y << 10);

		int dx = (targetX - this.x);
		int dy = (targetY - this.y);

		// Velocity is about 0.6/16 of the offset per tick. A 100 px offset gives 102400*614>>10 =
		// 61400, then <<6>>10 = 3837, about 3.75 px per tick.
		int stepX = ((dx * 614) >> 10);
		int stepY = ((dy * 614) >> 10);

		this.vx = ((stepX << 6) >> 10);
		this.vy = ((stepY << 6) >> 10);
		this.size = (5 << 10);
	}

	final void update() {
		this.x += this.vx;
		this.y += this.vy;

		// size shrinks by 910/1024 each tick. From 5 px it falls below 1 px, and stops being
		// drawn, after about 14 ticks.
		this.size = ((this.size * 910) >> 10);
	}

	final void draw(Graphics g, int screenWidth, int screenHeight) {
		int px = (this.x >> 10);
		int py = (this.y >> 10);
		int isize = (this.size >> 10);

		if (px > 0 && px < screenWidth && py > 0 && py < screenHeight) {
			if (isize != 0) {
				g.fillRect(px, py, isize, isize);
			}
		}
	}

	static final void setTarget(int x, int y) {
		targetX = x << 10;
		targetY = y << 10;
	}
}
