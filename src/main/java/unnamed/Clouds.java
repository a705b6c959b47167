/*
 * Scrolling sky scene: twelve clouds drawn from Cloud.xani, taken in pairs, so clouds 2k and 2k+1
 * share speed and frame entry k of the six-entry tables. update moves every cloud left each tick.
 * Only while the player is in state 4, it also moves the clouds and the backdrop up. render draws
 * the backdrop frame at scrollY, then each cloud.
 */
package unnamed;

public final class Clouds extends BaseCanvas implements Scene {

	private int cloudCount;
	private int[] cloudX;
	private int[] cloudY;
	private Animation cloudSprite;

	private byte[] speedX;
	private byte[] speedY;
	private byte[] frameIndices;
	private int scrollY;
	private int frameIndex;

	public Clouds() {
		this.cloudCount = 12;
		this.speedX = new byte[] { 2, 4, 6, 8, 10, 12 };
		this.speedY = new byte[] { 4, 5, 6, 7, 8, 9 };
		this.frameIndices = new byte[] { 0, 1, 2, 3, 4, 5 };
		this.scrollY = 0;
		this.frameIndex = 6;
		this.cloudX = new int[this.cloudCount];
		this.cloudY = new int[this.cloudCount];

		this.cloudSprite = Animation.load("Cloud.xani");

		for (int i = 0; i < this.cloudCount; i++) {
			if (i % 2 == 0) {
				this.cloudX[i] = 120;
			} else {
				this.cloudX[i] = 360;
			}
			// Rows are spaced with integer maths, multiplying before dividing. For i = 4: 192 +
			// 2*320/13 = 192 + 49 = 241.
			this.cloudY[i] = 192 + (i / 2) * 320 / (this.cloudCount + 1);
		}
	}

	public final void render(Graphics g) {
		if (this.cloudSprite == null) {
			return;
		}

		Animation anim = this.cloudSprite;
		int frameName = this.frameIndex;
		// Starts each frame from packFrame(...,0) on every call instead of keeping an animation
		// position between renders.
		int frameIdx = anim.packFrame(frameName, 0);
		frameIdx = anim.advanceFrame(frameName, frameIdx);
		anim.draw(g, 120, this.scrollY, this.frameIndex, frameIdx, 0, false);

		for (int i = 0; i < this.cloudCount; i++) {
			anim = this.cloudSprite;
			frameName = this.frameIndices[i / 2];
			frameIdx = anim.packFrame(frameName, 0);
			frameIdx = anim.advanceFrame(frameName, frameIdx);
			anim.draw(g, this.cloudX[i], this.cloudY[i],
					this.frameIndices[i / 2], frameIdx, 0, false);
		}
	}

	public final void update() {
		Player player = GameManager.getInstance().getPlayer();
		if (player.getState() == 4) {
			this.scrollY -= 2;
		}

		for (int i = 0; i < this.cloudCount; i++) {
			this.cloudX[i] = this.cloudX[i] - this.speedX[i / 2];

			if (player.getState() == 4) {
				this.cloudY[i] = this.cloudY[i] - this.speedY[i / 2];
			}

			// Only the horizontal position wraps: a cloud at -120 or less jumps back to 360, while
			// upward drift is never reset.
			if (this.cloudX[i] <= -120) {
				this.cloudX[i] = 360;
			}
		}
	}

	public final void release() {
		if (this.cloudSprite != null) {
			this.cloudSprite.release();
		}
	}
}
