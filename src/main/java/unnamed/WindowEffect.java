package unnamed;

/**
 * Timed window effect (game.setWinEffect kinds 0 to 19; 19 opens a level, 20 closes it): black
 * bars uncover the screen, or for kind 20 cover it, over FRAMES updates, then the effect closes
 * itself. kind >> 2 gives 1 << (kind >> 2) bars, bit 1 lays them across the height, bit 0 grows
 * them from their far end.
 */
public final class WindowEffect extends BaseCanvas implements Scene {
    private static final int FRAMES = 10;
    private byte kind;
    private int frame;

    public WindowEffect(byte kind) {
        this.kind = kind;
        takesInput = false;
    }

    public final void update() {
        // Renders see frame values 0 to 10. The effect closes on the update that would make it 11.
        if (++this.frame > FRAMES) {
            this.close();
        }
    }

    public final void render(Graphics graphics) {
        // covered share of each bar, in FRAMES parts
        int covered = this.kind == 20 ? this.frame : FRAMES - this.frame;
        int bars = 1 << (this.kind >> 2);
        boolean across = (this.kind & 2) != 0;
        // Vertical bars split the 240 width, and bars laid across split the 320 height.
        int size = across ? 320 : 240;
        graphics.resetClip();
        graphics.setColor(0);
        for (int i = 0; i < bars; ++i) {
            // Edges come from i * size / bars, so bars meet without gaps. With 32 bars over 240,
            // the edges run 0, 7, 15, so widths alternate 7 and 8.
            int start = i * size / bars;
            int end = (i + 1) * size / bars;
            // For kind 0 at frame 3, covered is 7 and the single bar is 240 * 7 / 10 = 168 wide.
            int length = (end - start) * covered / FRAMES;
            if ((this.kind & 1) != 0) {
                start = end - length;
            }
            if (across) {
                graphics.fillRect(0, start, 240, length);
            } else {
                graphics.fillRect(start, 0, length, 320);
            }
        }
    }
}
