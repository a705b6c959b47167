/*
 * A line streak that flies toward a target shared by all particles; setTarget must come before
 * launch. launch sets the velocity and a trailing extent from the offset to the target. update
 * moves the streak and shortens the extent, and draw draws from the position to position plus
 * extent.
 */
package unnamed;

// positions, speeds and extents are fixed-point values with 10 fractional bits
final class Particle {

	private int vx;
	private int x;
	private int extentY;
	private int extentX;
	private int y;
	private int vy;

	private static int targetX;

	private static int targetY;

	Particle() {
		this.x = 0x00ffffff;
		this.y = 0x00ffffff;
		this.vx = 0;
		this.vy = 0;
		this.extentX = 0;
		this.extentY = 0;
	}

	final void launch(int x, int y) {
		this.x = (x << 10);
		this.y = (y << 10);

		int dx = (targetX - this.x);
		int dy = (targetY - this.y);

		// For a 100 px offset, 102400*514>>10 = 51400, then <<7>>10 = 6425, about 6.3 px per tick.
		// The extent starts at 170/1024 of the offset, about 16.6 px.
		int stepX = ((dx * 514) >> 10);
		int stepY = ((dy * 514) >> 10);

		this.vx = ((stepX << 7) >> 10);
		this.vy = ((stepY << 7) >> 10);
		this.extentX = ((dx * 170) >> 10);
		this.extentY = ((dy * 170) >> 10);
	}

	final void update() {

		this.x += this.vx;
		this.y += this.vy;

		// The extent shrinks to 819/1024, about 0.8, of itself each tick, so the streak shortens
		// while it moves.
		this.extentX = ((this.extentX * 819) >> 10);
		this.extentY = ((this.extentY * 819) >> 10);
	}

	final void draw(Graphics g, int screenWidth, int screenHeight) {
		int px = (this.x >> 10);
		int py = (this.y >> 10);
		int endX = (this.x + this.extentX) >> 10;
		int endY = (this.y + this.extentY) >> 10;

		// Only the end point is tested against the screen; the start may lie off-screen.
		if (endX > 0 && endX < screenWidth && endY > 0
				&& endY < screenHeight)
			g.drawLine(px, py, endX, endY);
	}

	static final void setTarget(int x, int y) {
		targetX = x << 10;
		targetY = y << 10;
	}
}
