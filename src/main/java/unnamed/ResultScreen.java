/*
 * Shows the end-of-round summary over a full-screen background panel, and its constructor stops
 * the sound player. initialize reads the player's current counters and subtracts the baseline
 * values saved on the player to get what changed, then lays the text out in a TextPanel child.
 * render draws a border of corner and edge tiles, a title chosen by the victory flag and a prompt
 * line. handleKey saves and moves to level select on a tap in the bottom band or on key index 2 or
 * 53. initialize must run before render or release, which both use the tile set it loads.
 */
package unnamed;

public final class ResultScreen extends BaseCanvas implements Scene {
    /**
     * Edge tiles start MARGIN past each corner, so with LEFT 2 and RIGHT 238 the top run spans 236
     * - 46 = 190 pixels.
     */
    private static int MARGIN = 23;
    private static int TILE = 8;
    private static int LEFT = 2;
    /**
     * RIGHT and BOTTOM anchor the right and bottom tiles inside the 240 by 320 background panel.
     */
    private static int RIGHT = 238;
    private static int TOP = 2;
    private static int BOTTOM = 318;
    /**
     * render draws the corners in this order: top-left, top-right, bottom-left, bottom-right.
     */
    private int[] cornerIds = new int[]{4, 5, 6, 7};
    /**
     * render draws the edges in this order: top, bottom, left, right.
     */
    private int[] edgeIds = new int[]{8, 9, 10, 11};
    private int cornerTile;
    private int edgeTile;
    private Animation tileSet;
    private TextPanel textBox;
    private Player player;
    private boolean victory;
    private int scoreGained;
    private int scoreSpent;
    private int tierGain;
    private int soldierKills;
    private int aircraftKills;
    private int vehicleKills;
    private int bunkerKills;

    public ResultScreen(boolean victory) {
        this.victory = victory;
        setDrawable(true);
        pushChild(new WindowPanel(0, 0, 240, 320, 1, "BackGround.png", 0, 0));
        (GameManager.getInstance().getSoundPlayer()).stop();
    }

    public final void initialize() {
        tileSet = Animation.load("Menu.xani");
        // Both packed values come from the first id and are reused for every corner and edge drawn
        // in render.
        cornerTile = tileSet.packFrame(cornerIds[0], 0);
        edgeTile = tileSet.packFrame(edgeIds[0], 0);
        player = GameManager.getInstance().getPlayer();
        // The tier is refreshed before getTier is read, so tierGain reflects the current tier.
        player.updateTier();
        // Score and spent score gained together. For example, score 150 with saved 100 and spent
        // score 30 with saved 20 gives 60.
        scoreGained = player.getScore() + player.getSpentScore() - player.savedScore - player.savedSpentScore;
        scoreSpent = player.getSpentScore() - player.savedSpentScore;
        // Each count is a current countItems total minus its saved baseline, so it covers only the
        // change since the baseline was stored.
        soldierKills = player.countItems(0, -1) - player.savedA;
        aircraftKills = player.countItems(4, -1) - player.savedB;
        vehicleKills = player.countItems(3, -1) - player.savedC;
        bunkerKills = player.countItems(1, -1) - player.savedD;
        tierGain = player.getTier() - player.savedTier;
        StringBuffer summary = new StringBuffer();
        StringBuffer extras = null;
        // Each summary line is a label string, a number and a suffix string.
        summary.append(GameManager.getString(58));
        summary.append(soldierKills);
        summary.append(GameManager.getString(67));
        summary.append(GameManager.getString(59));
        summary.append(aircraftKills);
        summary.append(GameManager.getString(68));
        summary.append(GameManager.getString(60));
        summary.append(vehicleKills);
        summary.append(GameManager.getString(67));
        summary.append(GameManager.getString(61));
        summary.append(bunkerKills);
        summary.append(GameManager.getString(67));
        summary.append(GameManager.getString(62));
        summary.append(scoreGained);
        summary.append(GameManager.getString(69));
        summary.append(GameManager.getString(63));
        summary.append(scoreSpent);
        summary.append(GameManager.getString(69));
        // The tier line appears only when the tier changed, and it shows the current tier label
        // rather than the difference.
        if (tierGain != 0) {
            summary.append(GameManager.getString(64));
            summary.append(player.getTierLabel());
        }
        // Items with id below 70 are listed right after string 65. Ids of 70 or more go into a
        // second buffer headed by string 66, which is appended after the loop. The listener vector
        // is emptied once it has been read.
        if (player.getListeners().size() > 0) {
            summary.append(GameManager.getString(65));
            for (int i = 0; i < player.getListeners().size(); i++) {
                Item marker = (Item) player.getListeners().elementAt(i);
                if (marker.getId() < 70) {
                    summary.append("\n        ");
                    summary.append(marker.getName());
                    continue;
                }
                if (extras == null) {
                    extras = new StringBuffer();
                    extras.append(GameManager.getString(66));
                }
                extras.append("\n        ");
                extras.append(marker.getName());
            }
            player.getListeners().removeAllElements();
        }
        if (extras != null) {
            summary.append(extras.toString());
        }
        textBox = new TextPanel();
        // The text starts at x 14 with width 236 - 26 = 210. It begins one doubleLineHeight below
        // the top, and its height leaves a doubleLineHeight band at the top for the title and one
        // at the bottom for the prompt.
        textBox.layoutText(summary.toString(), LEFT + 12, TOP + TextPanel.doubleLineHeight, (RIGHT - LEFT) - 26, (BOTTOM - TOP) - (TextPanel.doubleLineHeight << 1));
        textBox.setStyle(4, 0, 12632256);
        textBox.setIcons(0, new Long(0L), 4, 0, new Long(12632256L), 4);
        pushChild(textBox);
    }

    public final void handleKey(int index, int type) {
        if (type == 2) {
            // For a tap, x is packed in the upper 16 bits of index and y in the lower 16. For
            // example, x 120 and y 310 leave the screen whenever 310 > 320 - doubleLineHeight.
            int x = (index >> 16) & 65535;
            if (70 <= x && x <= 170 && (index & 65535) > 320 - TextPanel.doubleLineHeight) {
                GameManager.getInstance().saveGame();
                GameManager.getInstance().showLevelSelect();
                close();
            }
        } else if (type == 0 && (index == 2 || index == 53)) {
            GameManager.getInstance().saveGame();
            GameManager.getInstance().showLevelSelect();
            close();
        }
        // The text box still gets the event even after close.
        if (textBox != null) {
            textBox.scrollPage(index, type);
        }
    }

    public final void render(Graphics g) {
        super.render(g);
        tileSet.draw(g, LEFT, TOP, cornerIds[0], cornerTile, 0, false);
        tileSet.draw(g, RIGHT, TOP, cornerIds[1], cornerTile, 0, false);
        tileSet.draw(g, LEFT, BOTTOM, cornerIds[2], cornerTile, 0, false);
        tileSet.draw(g, RIGHT, BOTTOM, cornerIds[3], cornerTile, 0, false);
        int span;
        int mid;
        // The tile count is span divided by TILE, rounded up, so the last tile covers the
        // remainder. For example, 190 / 8 is 23 with 6 left over, giving 24 tiles; vertically 270
        // / 8 gives 34.
        if ((span = ((RIGHT - LEFT) - (MARGIN << 1))) % TILE == 0) {
            mid = span / TILE;
        } else {
            mid = span / TILE + 1;
        }
        for (int i = 0; i < mid; i++) {
            tileSet.draw(g, LEFT + MARGIN + (i * TILE), TOP, edgeIds[0], edgeTile, 0, false);
            tileSet.draw(g, LEFT + MARGIN + (i * TILE), BOTTOM, edgeIds[1], edgeTile, 0, false);
        }
        if ((span = ((BOTTOM - TOP) - (MARGIN << 1))) % TILE == 0) {
            mid = span / TILE;
        } else {
            mid = span / TILE + 1;
        }
        for (int i = 0; i < mid; i++) {
            tileSet.draw(g, LEFT, TOP + MARGIN + (i * TILE), edgeIds[2], edgeTile, 0, false);
            tileSet.draw(g, RIGHT, TOP + MARGIN + (i * TILE), edgeIds[3], edgeTile, 0, false);
        }
        // The color is set once here, before the title and prompt are drawn.
        g.setColor(12632256);
        String title = GameManager.getString(70);
        if (!victory) {
            title = GameManager.getString(71);
        }
        // The title is string 70 on victory and 71 otherwise, and each case uses its own style
        // constant.
        TextPanel.drawStyledText(g, title, 120, TOP + 8, victory ? 112150189440819L : 112150202797107L, 1);
        // The prompt is skipped on every frame where getFrameCount() % 5 is 1, which makes it
        // flicker.
        if (GameManager.getFrameCount() % 5 != 1) {
            TextPanel.drawStyledText(g, GameManager.getString(72), 120, (BOTTOM - TextPanel.doubleLineHeight) + 8, 112150202797107L, 1);
        }
    }

    /**
     * Drops the tile set, text and player references before dispose.
     */
    public final void release() {
        tileSet.release();
        tileSet = null;
        textBox = null;
        player = null;
        dispose();
    }
}
