/*
 * Models one falling streak of a screen-wide effect. spawn places it at a random point up to one
 * screen height above the top, advance moves it 36 pixels down per call, and draw renders it as a
 * line until advance finds it below the screen and clears active. The screen size is static and
 * shared by all streaks, so setScreenSize must run before spawn.
 */
package unnamed;

final class SlideEffect {

    private int posX;
    private int posY;
    private int deltaX;
    private int height;
    private int velocityX;
    private int velocityY;
    private static int screenWidth;
    private static int screenHeight;

    private boolean active;

    final boolean isActive() {
        return this.active;
    }

    final void deactivate() {
        this.active = false;
    }

    /**
     * The length is 10 plus RandomUtil.nextInt(20). Mode 1 starts one screen width to the right
     * and slants and moves left, mode 2 mirrors it, and mode 0 falls straight down; any other mode
     * keeps the previous deltaX and velocityX.
     */
    final void spawn(int mode) {
        this.active = true;
        int len = 10 + RandomUtil.nextInt(20);
        int xpos = RandomUtil.nextInt(screenWidth);
        int ypos = RandomUtil.nextInt(screenHeight) - screenHeight;
        this.height = len;
        this.velocityY = 36;
        switch (mode) {
            case 0:
                this.deltaX = 0;
                this.velocityX = 0;
                break;
            case 1:
                xpos += screenWidth;
                this.deltaX = -len;
                this.velocityX = -36;
                break;
            case 2:
                xpos -= screenWidth;
                this.deltaX = len;
                this.velocityX = 36;
                break;
            default:
                break;
        }

        this.posX = xpos;
        this.posY = ypos;
    }

    final boolean advance() {
        this.posX += this.velocityX;
        int y = this.posY + this.velocityY;
        if ((this.posY = y) >= screenHeight) {
            this.active = false;
            return false;
        } else {
            return true;
        }
    }

    final void draw(Graphics graphics) {
        int x0 = this.posX;
        int y0 = this.posY;
        int x1 = this.posX + this.deltaX;
        int y1 = this.posY + this.height;
        // A streak whose lower end is still at or above the top edge is not drawn.
        if (y1 > 0) {
            int left;
            int right;
            if (x0 > x1) {
                left = x1;
                right = x0;
            } else {
                left = x0;
                right = x1;
            }

            // skip streaks that lie entirely outside the screen horizontally
            if (right > 0 && left < screenWidth) {
                graphics.drawLine(x0, y0, x1, y1);
            }

        }
    }

    SlideEffect() {
        this.active = false;
    }

    static final void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }
}
