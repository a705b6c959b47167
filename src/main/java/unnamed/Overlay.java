package unnamed;

/**
 * Soft-key labels over the map and a level: the game menu (string 76) in the bottom-left corner
 * and the system menu (string 77) in the bottom-right one, drawn like the game menu's labels.
 */
public final class Overlay extends BaseCanvas implements Scene {
    private String leftLabel;
    private String rightLabel;

    public Overlay() {
        this.leftLabel = GameManager.getString(76);
        this.rightLabel = GameManager.getString(77);
        takesInput = false;
    }

    public final void render(Graphics graphics) {
        // 320 is the screen height, so with a line height of 16 the labels sit at y 304.
        int y = 320 - TextPanel.lineHeight;
        graphics.resetClip();
        TextPanel.drawOutlinedText(graphics, this.leftLabel, 8, y, 0xCCCCCC, 0x171717, 0);
        // The right label ends 8 pixels from the right edge of a 240-wide screen.
        TextPanel.drawOutlinedText(graphics, this.rightLabel,
                240 - TextPanel.font.stringWidth(this.rightLabel) - 8, y, 0xCCCCCC, 0x171717, 0);
    }
}
