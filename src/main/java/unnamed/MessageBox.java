/*
 * Shows wrapped text in a box, either as a timed notice or as a prompt with left and right labels.
 * Mode 0 draws a translucent panel with a tiled border that opens outward from the centre and
 * shows the text once fully open; any other mode skips the panel and blinks the text. render
 * counts the timer down and closes at zero, while handleKey closes an unlabelled box on any
 * handled key and turns a label choice into a type 1 event. Both constructors wrap the text and
 * load the border animation.
 */
package unnamed;

public final class MessageBox
extends BaseCanvas
implements Scene {
    /**
     * Inset in px of the straight border tiles from the corners, used for both the horizontal and
     * vertical edges.
     */
    private static int margin = 23;
    /**
     * Step in px between border tiles on every edge.
     */
    private static int rowHeight = 8;
    private static int padding = 5;
    /**
     * Frame numbers in Menu.xani, in the order render uses them: corners top-left, top-right,
     * bottom-left, bottom-right; edges top, bottom, left, right.
     */
    private int[] cornerFrames = new int[]{36, 37, 38, 39};
    private int[] edgeFrames = new int[]{8, 9, 10, 11};
    private int posX;
    private int posY;
    private int cornerFrame;
    private int edgeFrame;
    private Animation frameAnim;
    private String leftLabel = null;
    private String rightLabel = null;
    private int boxLeft;
    private int boxHeight;
    private String[] lines;
    /**
     * Counts renders left; only reaching exactly 0 closes the box.
     */
    private int timer;
    /**
     * 0 draws the panel; any other value is the blink period of the text.
     */
    private int mode;
    private int textColor;

    public MessageBox(int x, int y, String text, int mode, int textColor) {
        this.posX = x;
        this.posY = y;
        this.textColor = textColor;
        // Wrap width leaves x on both sides plus four paddings: x 20 gives 240-40-20 = 180.
        this.lines = TextPanel.wrapLines(text, 240 - (x << 1) - (padding << 2));
        this.mode = mode;
        // A timed box closes on its 30th render.
        this.timer = 30;
        this.loadResources();
    }

    public MessageBox(int x, int y, String text, String leftLabel, String rightLabel, int textColor) {
        this.posX = x;
        this.posY = y;
        this.leftLabel = leftLabel;
        this.rightLabel = rightLabel;
        this.textColor = textColor;
        this.lines = TextPanel.wrapLines(text, 240 - (x << 1) - (padding << 2));
        // Starts at 0, so the first render takes it to -1 and the box stays until a label is
        // chosen.
        this.timer = 0;
        this.loadResources();
    }

    public final void setText(String text, long duration) {
        this.lines = TextPanel.wrapLines(text, 240 - (this.posX << 1) - (padding << 2));
        // Converts ms to renders at 80 ms each: 2000 ms gives 25, while under 80 ms gives 0, which
        // never times out.
        this.timer = (int)(duration / 80L);
    }

    private void loadResources() {
        this.frameAnim = Animation.load("Menu.xani");
        this.cornerFrame = this.frameAnim.packFrame(this.cornerFrames[0], 0);
        this.edgeFrame = this.frameAnim.packFrame(this.edgeFrames[0], 0);
        // Starts past the centre, 120, so render's 20 px steps open the box outward: with posX 20
        // it goes 108, 88, 68, 48, 28, then clamps to 20.
        this.boxLeft = 128;
    }

    public final void handleKey(int key, int action) {
        // Actions 1, 3 and 4 are ignored in every case.
        if (action == 1 || action == 3 || action == 4) {
            return;
        }
        if (this.leftLabel == null && this.rightLabel == null) {
            this.close();
            return;
        }
        if (action == 2) {
            // a touch packs x in the high and y in the low 16 bits
            int touchX = key >> 16 & 0xFFFF;
            int touchY = key & 0xFFFF;
            // A touch counts only in the bottom two text lines of the box: within 50 px inward
            // from the left edge it becomes key 0, within 50 px inward from the right edge key 1;
            // elsewhere the packed value matches no case.
            if (touchY > this.posY + this.boxHeight - (TextPanel.lineHeight << 1) && touchY <= this.posY + this.boxHeight) {
                if (touchX <= this.boxLeft + 50 && touchX >= this.boxLeft) {
                    key = 0;
                } else if (touchX > 240 - this.boxLeft - 50 && touchX <= 240 - this.boxLeft) {
                    key = 1;
                }
            }
        }
        switch (key) {
            case 0: {
                if (this.leftLabel == null) break;
                // Reports the chosen key as a type 1 event with this box as source before closing.
                this.handleEvent(1, this, new Integer(key));
                this.close();
                break;
            }
            case 1: {
                if (this.rightLabel == null) break;
                this.handleEvent(1, this, new Integer(key));
                this.close();
            }
        }
    }

    public final void render(Graphics graphics) {
        --this.timer;
        if (this.timer == 0) {
            this.close();
            return;
        }
        super.render(graphics);
        if (this.mode == 0) {
            int tileCount;
            Graphics graphics2 = graphics;
            MessageBox messageBox = this;
            // the box slides in until its left edge reaches posX
            if (messageBox.boxLeft - 20 < messageBox.posX) {
                messageBox.boxLeft = messageBox.posX;
            } else {
                messageBox.boxLeft -= 20;
            }
            // One line height more than the text lines, plus a double line when labels are shown.
            messageBox.boxHeight = (messageBox.lines.length + 1) * TextPanel.lineHeight;
            if (messageBox.leftLabel != null || messageBox.rightLabel != null) {
                messageBox.boxHeight += TextPanel.doubleLineHeight;
            }
            graphics2.fillRectAlpha(messageBox.boxLeft, messageBox.posY, 240 - (messageBox.boxLeft << 1), messageBox.boxHeight, 0x141824, 80);
            int horizontalSpan = 240 - (messageBox.boxLeft << 1) - (margin << 1);
            // Ceiling division: with boxLeft 20 the span is 240-40-46 = 154, giving 19 tiles plus
            // one for the 2 px remainder.
            tileCount = horizontalSpan % rowHeight == 0 ? horizontalSpan / rowHeight : horizontalSpan / rowHeight + 1;
            for (int i = 0; i < tileCount; ++i) {
                messageBox.frameAnim.draw(graphics2, messageBox.boxLeft + margin + i * rowHeight, messageBox.posY, messageBox.edgeFrames[0], messageBox.edgeFrame, 0, false);
                messageBox.frameAnim.draw(graphics2, messageBox.boxLeft + margin + i * rowHeight, messageBox.posY + messageBox.boxHeight, messageBox.edgeFrames[1], messageBox.edgeFrame, 0, false);
            }
            int verticalSpan = messageBox.boxHeight - (margin << 1);
            tileCount = verticalSpan % rowHeight == 0 ? verticalSpan / rowHeight : verticalSpan / rowHeight + 1;
            for (int i = 0; i < tileCount; ++i) {
                messageBox.frameAnim.draw(graphics2, messageBox.boxLeft, messageBox.posY + margin + i * rowHeight, messageBox.edgeFrames[2], messageBox.edgeFrame, 0, false);
                // Right-hand pieces sit at 240-boxLeft, mirroring the left edge.
                messageBox.frameAnim.draw(graphics2, 240 - messageBox.boxLeft, messageBox.posY + margin + i * rowHeight, messageBox.edgeFrames[3], messageBox.edgeFrame, 0, false);
            }
            messageBox.frameAnim.draw(graphics2, messageBox.boxLeft, messageBox.posY, messageBox.cornerFrames[0], messageBox.cornerFrame, 0, false);
            messageBox.frameAnim.draw(graphics2, 240 - messageBox.boxLeft, messageBox.posY, messageBox.cornerFrames[1], messageBox.cornerFrame, 0, false);
            messageBox.frameAnim.draw(graphics2, messageBox.boxLeft, messageBox.posY + messageBox.boxHeight, messageBox.cornerFrames[2], messageBox.cornerFrame, 0, false);
            messageBox.frameAnim.draw(graphics2, 240 - messageBox.boxLeft, messageBox.posY + messageBox.boxHeight, messageBox.cornerFrames[3], messageBox.cornerFrame, 0, false);
        }
        // Mode 0 shows the text only once the box is fully open; other modes hide it when the
        // frame count mod mode is 1, so mode 5 hides one frame in five and mode 1 never hides it.
        if (this.mode == 0 && this.boxLeft == this.posX || this.mode != 0 && GameManager.getFrameCount() % this.mode != 1) {
            Graphics graphics3 = graphics;
            MessageBox msgBox = this;
            long textState = msgBox.textColor;
            // A single line is centred at x 120; several lines start at posX+8, each call's
            // returned value fed into the next.
            if (msgBox.lines.length == 1) {
                TextPanel.drawStyledText(graphics3, msgBox.lines[0], 120, msgBox.posY + (TextPanel.lineHeight >> 1), textState, 1);
            } else {
                for (int i = 0; i < msgBox.lines.length; ++i) {
                    textState = TextPanel.drawStyledText(graphics3, msgBox.lines[i], msgBox.posX + 8, msgBox.posY + i * TextPanel.lineHeight + (TextPanel.lineHeight >> 1), textState, 0);
                }
            }
            graphics3.setColor(msgBox.textColor);
            if (msgBox.leftLabel != null) {
                graphics3.drawString(msgBox.leftLabel, msgBox.posX + 8, msgBox.posY + msgBox.boxHeight - TextPanel.lineHeight - padding, 0);
            }
            if (msgBox.rightLabel != null) {
                // The right label ends 8 px inside the right margin.
                int labelWidth = TextPanel.font.stringWidth(msgBox.rightLabel) + 8;
                graphics3.drawString(msgBox.rightLabel, 240 - msgBox.posX - labelWidth, msgBox.posY + msgBox.boxHeight - TextPanel.lineHeight - padding, 0);
            }
        }
    }

    public final void release() {
        this.dispose();
    }
}
