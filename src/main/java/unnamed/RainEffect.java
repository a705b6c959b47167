package unnamed;

/**
 * Scene effect 2: rain as straight SlideEffect streaks falling over the fixed 240 by 320 screen;
 * each render starts up to frequency new drops in a pool of sixteen per unit of frequency.
 */
public final class RainEffect
extends BaseCanvas
implements Scene {
    private SlideEffect[] drops;
    private int frequency;
    private int color;

    // the arguments are ignored; the screen size is fixed
    public RainEffect(int requestedWidth, int requestedHeight) {
        takesInput = false;
        SlideEffect.setScreenSize(240, 320);
        this.color = 0xFFFFFF;
        this.setFrequency(1);
    }

    public final void setColor(int color) {
        this.color = color;
    }

    public final void setFrequency(int frequency) {
        // Zero or negative leaves both the frequency and the pool unchanged.
        if (frequency <= 0) {
            return;
        }
        this.frequency = frequency;
        // Sixteen drops per unit of frequency, so frequency 3 gives 48. A new array replaces the
        // old one, so every drop in flight is lost.
        this.drops = new SlideEffect[frequency << 4];
        for (int i = 0; i < this.drops.length; ++i) {
            this.drops[i] = new SlideEffect();
        }
    }

    public final void render(Graphics graphics) {
        graphics.resetClip();
        graphics.setColor(this.color);
        int started = 0;
        for (int i = 0; i < this.drops.length; ++i) {
            SlideEffect drop = this.drops[i];
            if (drop.isActive()) {
                if (drop.advance()) {
                    drop.draw(graphics);
                }
            } else if (started < this.frequency) {
                // At most frequency idle drops start per render. A drop started here is first
                // advanced and drawn on the next render.
                drop.spawn(0);
                ++started;
            }
        }
    }
}
