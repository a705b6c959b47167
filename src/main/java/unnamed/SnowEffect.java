/*
 * Each render launches particleCount flakes at random points in an area a quarter larger than the
 * 240x320 view, then updates and draws every flake clipped to the view. Flakes are reused as a
 * ring of 16 per particleCount, so each launch overwrites the oldest slot.
 */
package unnamed;

public final class SnowEffect
extends BaseCanvas
implements Scene {
    private int originX;
    private int originY;
    private int spawnHeight;
    private int spawnWidth;
    private int viewWidth;
    private int viewHeight;
    private Flake[] flakes;
    private int nextIndex;
    private int particleCount;
    private int color;

    // the arguments are ignored; the screen size is fixed
    public SnowEffect(int requestedWidth, int requestedHeight) {
        takesInput = false;
        int screenHeight = 320;
        int screenWidth = 240;
        this.viewWidth = screenWidth;
        this.viewHeight = screenHeight;
        // Gives a 300x400 spawn area centred on the view: originX = (240-300)>>1 = -30 and originY
        // = (320-400)>>1 = -40.
        this.spawnWidth = this.viewWidth + (this.viewWidth >> 2);
        this.spawnHeight = this.viewHeight + (this.viewHeight >> 2);
        this.originX = this.viewWidth - this.spawnWidth >> 1;
        this.originY = this.viewHeight - this.spawnHeight >> 1;
        Flake.setTarget(this.viewWidth >> 1, this.viewHeight >> 1);
        this.color = 0xFFFFFF;
        this.particleCount = 1;
        this.flakes = new Flake[this.particleCount << 4];
        for (int i = 0; i < this.flakes.length; ++i) {
            this.flakes[i] = new Flake();
        }
        this.nextIndex = 0;
    }

    public final void setColor(int color) {
        this.color = color;
    }

    public final void setParticleCount(int count) {
        // Non-positive or unchanged counts are ignored.
        if (count <= 0 || count == this.particleCount) {
            return;
        }
        // Growing from 1 to 3 keeps the 16 flakes and adds 32; shrinking copies the first count*16
        // and the add loop does not run.
        Flake[] resized = new Flake[count << 4];
        int oldLength = this.flakes.length;
        int copied = Math.min(resized.length, oldLength);
        System.arraycopy(this.flakes, 0, resized, 0, copied);
        int added = resized.length - oldLength;
        for (int i = 0; i < added; ++i) {
            resized[oldLength + i] = new Flake();
        }
        this.particleCount = count;
        this.flakes = null;
        this.flakes = resized;
        // Resetting to 0 keeps nextIndex on a multiple of particleCount, so it lands exactly on
        // the pool length, also a multiple; an old index of 5 with count 3 would run past the end
        // of 48.
        this.nextIndex = 0;
    }

    public final void render(Graphics graphics) {
        int left = this.originX;
        int top = this.originY;
        int areaWidth = this.spawnWidth;
        int areaHeight = this.spawnHeight;
        Flake[] pool = this.flakes;
        for (int i = 0; i < this.particleCount; ++i) {
            int x = left + RandomUtil.nextInt(areaWidth);
            int y = top + RandomUtil.nextInt(areaHeight);
            pool[this.nextIndex++].launch(x, y);
        }
        // The wrap is checked once per render, after all launches, which the multiple-of-count
        // rule makes exact.
        if (this.nextIndex == pool.length) {
            this.nextIndex = 0;
        }
        graphics.setClip(0, 0, this.viewWidth, this.viewHeight);
        graphics.setColor(this.color);
        for (Flake flake : this.flakes) {
            flake.update();
            flake.draw(graphics, this.viewWidth, this.viewHeight);
        }
    }
}
