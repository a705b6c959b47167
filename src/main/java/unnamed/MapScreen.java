/*
 * Builds and runs the level-select map from the script function gameMap. enter asks the script for
 * nodes and links, packs each node's position, frame and visibility into one long in cells indexed
 * by node id, and picks the starting selection from the player's unlock bits. handleKey moves the
 * selection between visible nodes, opens the menu or a page, or hands the selected node to the
 * game manager, while render draws links, nodes, the selection marker and the label. When the menu
 * child closes after the unlock bits have changed, handleEvent calls release and then enter to
 * rebuild everything.
 */
package unnamed;

public final class MapScreen extends BaseCanvas implements Scene {

    /**
     * Holds one packed long per node, indexed by node id; the bit layout is given where the cells
     * are built in enter.
     */
    private long[] cells;
    /**
     * Holds either a Bitmap or an Animation, depending on the point file's extension; animated
     * tells the other methods which cast to use.
     */
    private Object sprite;
    /**
     * Each link packs the from node in the low byte and the to node in the next byte, so both ends
     * must be node indices below 256.
     */
    private int[] links;
    private boolean animated;
    private short selectedFrame;
    private short selectedId;
    private int selected;
    private String[] labels;
    /**
     * Holds the player's unlock bits as seen at the last enter; handleEvent compares against it to
     * decide whether to rebuild.
     */
    private int lastTurn;
    private Scene subScene;
    /**
     * Left x of a scrolling label. It starts at 240, the right screen edge, and persists across
     * selection changes.
     */
    private int textOffset;

    public MapScreen() {
        this.selected = 0;
        this.textOffset = 240;
        this.setDrawable(true);
    }

    public final void enter() {
        Player player;
        GameManager manager;
        if ((player = (manager = GameManager.getInstance()).getPlayer()) != null) {
            this.lastTurn = player.getUnlockBits();
        }

        // The script receives this screen as an argument and returns a table whose entry 1
        // describes the nodes and entry 2 the links.
        FunctionInstance mapFn = (FunctionInstance) manager.getScriptVm().getGlobals().get("gameMap");
        LuaTable results = (LuaTable) manager.getScriptVm().call(mapFn, this, null, null);
        LuaTable nodeTable = (LuaTable) results.get(1);
        LuaTable linkTable = (LuaTable) results.get(2);
        LuaTable table;
        String pointFile = Values.toText((table = nodeTable).get("point_file"));
        this.selectedId = (short) (int) Values.toLong(table.get("selected_id")).longValue();
        // A point file that ends in neither xmod nor xani leaves sprite null.
        if (pointFile.endsWith("xmod")) {
            this.sprite = Bitmap.load(pointFile);
        } else if (pointFile.endsWith("xani")) {
            this.sprite = Animation.load(pointFile);
            this.selectedFrame = ((Animation) this.sprite).packFrame(this.selectedId, 0);
            this.animated = true;
        }

        int nodeCount = table.length();
        this.cells = new long[nodeCount];
        this.labels = new String[nodeCount];

        for (int i = 1; i <= nodeCount; ++i) {
            LuaTable node = (LuaTable) table.get(i);
            int id = (int) Values.toLong(node.get("id")).longValue();
            String label = Values.toText(node.get("name"));
            int x = (int) Values.toLong(node.get("x")).longValue();
            int y = (int) Values.toLong(node.get("y")).longValue();
            int openFrame = (int) Values.toLong(node.get("open_id")).longValue();
            int closeFrame = (int) Values.toLong(node.get("close_id")).longValue();
            boolean openedByScript = (Boolean) node.get("open");
            // A node shows as open when the script flags it or when the unlock bits have the bit
            // at the node's id. With unlock bits 0b1000, node 3 is open even if its open flag is
            // false.
            boolean visible = openedByScript || (1 << id & this.lastTurn) != 0;
            long frame = visible ? (long) openFrame : (long) closeFrame;
            long packedFrame = 0L;
            if (this.animated) {
                packedFrame = ((Animation) this.sprite).packFrame((int) frame, 0);
            }

            // bits 0-15: x, 16-31: y, 32-47: frame, 48-62: animation frame, 63: visible
            long cell = (x & 0xffff) | (y << 16 & ~0xffff);
            cell |= frame << 32 & 0xffff00000000L;
            cell |= packedFrame << 48 & 0x7fff000000000000L;
            if (visible) {
                cell |= 0x8000000000000000L;
            }

            // Nodes are stored by their id, not by their order in the table, so the ids must run
            // from 0 to the node count minus one.
            this.cells[id] = cell;
            this.labels[id] = label;
        }

        int linkCount = linkTable.length();
        this.links = new int[linkCount];

        for (int i = 1; i <= linkCount; ++i) {
            LuaTable link = (LuaTable) linkTable.get(i);
            int from = (int) Values.toLong(link.get(1)).longValue();
            int to = (int) Values.toLong(link.get(2)).longValue();
            // Each link end is masked to 8 bits: from 2 and to 5 pack to 0x0502.
            this.links[i - 1] = from & 0xff | to << 8 & 0xff00;
        }

        // Every enter pushes a fresh Overlay child and sets the manager state to 0. Music restarts
        // only when a sound player exists and music is on.
        this.pushChild(new Overlay());
        manager.setState(0);
        SoundPlayer soundPlayer;
        if ((soundPlayer = manager.getSoundPlayer()) != null && manager.isMusicOn()) {
            soundPlayer.play(true);
        }

        // select the node before the first locked one
        for (int i = 1; i < 32; ++i) {
            // Without a player no node is unlocked. The unlock bits for nodes start at bit 21, so
            // the selected node is the one before the first locked bit. If all are unlocked,
            // selected stays 0.
            if (player == null || !player.hasUnlockBit(i + 20)) {
                this.selected = i - 1;
                // When there are fewer nodes than unlocked bits, the selection is clamped to the
                // last node.
                if (this.selected >= this.cells.length) {
                    this.selected = this.cells.length - 1;
                }
                break;
            }
        }
    }

    /**
     * Codes 1, 3 and 4 are ignored. Code 2 is a pointer event with x in the high 16 bits of key
     * and y in the low 16; any other code treats key as a key value.
     */
    public final void handleKey(int key, int code) {
        if (code != 1 && code != 3 && code != 4) {
            GameManager manager = GameManager.getInstance();

            int index;
            if (code == 2) {
                // pointer event: the bottom corners act as soft keys
                int x = key >> 16 & 0xffff;
                int y = key & 0xffff;
                // Touches below y 270 at the left edge (x up to 50) or the right edge (x from 190)
                // become keys 0 and 1.
                if (y > 270 && x <= 50) {
                    key = 0;
                } else if (y > 270 && x >= 190) {
                    key = 1;
                } else {
                    for (index = 0; index < this.cells.length; index++) {
                        long cell = this.cells[index];
                        int cx = (int) (cell & 0xffffL);
                        int cy = (int) (cell >> 16 & 0xffffL);
                        // A tap within 16 pixels of a visible node selects it; tapping the node
                        // that is already selected becomes key 53, which confirms it.
                        if (Math.abs(x - cx) <= 16 && Math.abs(y - cy) <= 16 && (cell >>> 63 & 1L) == 1L) {
                            if (this.selected == index) {
                                key = 53;
                            } else {
                                this.selected = index;
                            }
                            break;
                        }
                    }
                }
            }

            // Keys 0 and 1 are swapped after the pointer mapping, so the bottom-left corner opens
            // the game menu and the bottom-right corner calls showPage(1).
            if (key == 1) {
                key = 0;
            } else if (key == 0) {
                key = 1;
            }

            switch (key) {
                case 0:
                    manager.showPage(1);
                    break;
                case 1:
                    // The menu is kept in subScene so that handleEvent can recognise its close
                    // event.
                    this.subScene = new GameMenuScreen();
                    this.pushChild(this.subScene);
                    break;
                case 2:
                case 53:
                    manager.checkTask(this, this.selected);
                    break;
                case 3:
                case 5:
                case 50:
                    // The forward search starts after the selection and stops at the last node
                    // without wrapping. With 5 nodes, selection 3 and node 4 hidden, the selection
                    // falls back to 0 whether or not node 0 is visible.
                    index = this.selected + 1;
                    if (index >= this.cells.length) {
                        index = 0;
                    }

                    while (index < this.cells.length) {
                        long cell = this.cells[index];
                        if ((cell >>> 63 & 1L) == 1L) {
                            this.selected = index;
                            return;
                        }

                        ++index;
                    }

                    this.selected = 0;
                    break;
                case 4:
                case 6:
                case 54:
                    // The backward search mirrors the forward one: it starts before the selection,
                    // or at the last node when the selection is 0, and goes down to 0; if it finds
                    // nothing, it falls back to the last node.
                    index = this.selected - 1;
                    if (index < 0) {
                        index = this.cells.length - 1;
                    }

                    while (index >= 0) {
                        long cell = this.cells[index];
                        if ((cell >>> 63 & 1L) == 1L) {
                            this.selected = index;
                            return;
                        }

                        --index;
                    }

                    this.selected = this.cells.length - 1;
                    break;
                default:
                    break;
            }

        }
    }

    public final void render(Graphics context) {
        super.render(context);

        // Links are drawn first, so the nodes and the marker cover their ends.
        for (int i = 0; i < this.links.length; i++) {
            int from = this.links[i] & 0xff;
            int to = this.links[i] >> 8 & 0xff;
            RandomUtil.drawThickLine(context, (int) (this.cells[from] & 0xffffL), (int) (this.cells[from] >> 16 & 0xffffL), (int) (this.cells[to] & 0xffffL), (int) (this.cells[to] >> 16 & 0xffffL), 7374768, 3);
        }

        int selectedX = 0;
        int selectedY = 0;

        for (int i = 0; i < this.cells.length; i++) {
            int x = (int) (this.cells[i] & 0xffffL);
            int y = (int) (this.cells[i] >> 16 & 0xffffL);
            int frame = (int) (this.cells[i] >> 32 & 0xffffL);
            int af = (int) (this.cells[i] >> 48 & 0x7fffL);
            if (this.animated) {
                // The node's animation frame in bits 48-62 is advanced and written back; the mask
                // keeps the visible bit and the low 48 bits.
                long nextFrame = ((Animation) this.sprite).advanceFrame(frame, af);
                ((Animation) this.sprite).draw(context, x, y, frame, (int) nextFrame, 0, false);
                this.cells[i] &= 0x8000ffffffffffffL;
                this.cells[i] |= nextFrame << 48 & 0x7fff000000000000L;
            } else {
                ((Bitmap) this.sprite).draw(context, x, y, frame, 3);
            }

            if (i == this.selected) {
                selectedX = x;
                selectedY = y;
            }
        }

        // The selection marker is drawn last, on top of the selected node, using selected_id from
        // the script.
        if (this.animated) {
            this.selectedFrame = ((Animation) this.sprite).advanceFrame(this.selectedId, this.selectedFrame);
            ((Animation) this.sprite).draw(context, selectedX, selectedY, this.selectedId, this.selectedFrame, 0, false);
        } else {
            ((Bitmap) this.sprite).draw(context, selectedX, selectedY, this.selectedId, 3);
        }

        // labels wider than the screen scroll horizontally
        int nlIndex;
        // A newline splits the label only when it is not the first character. Both lines are
        // centred at x 120 when each fits within 240 pixels.
        if ((nlIndex = this.labels[this.selected].indexOf("\n")) > 0) {
            String firstLine = this.labels[this.selected].substring(0, nlIndex);
            String secondLine = this.labels[this.selected].substring(nlIndex + 1);
            int firstWidth = TextPanel.font.stringWidth(firstLine);
            int secondWidth = TextPanel.font.stringWidth(secondLine);
            int maxWidth = secondWidth > firstWidth ? secondWidth : firstWidth;
            if (maxWidth <= 240) {
                TextPanel.drawStyledText(context, firstLine, 120, TextPanel.lineHeight, 17494363885508670L, 1);
                TextPanel.drawStyledText(context, secondLine, 120, TextPanel.doubleLineHeight, 17494363885508670L, 1);
                return;
            }

            // Scrolling moves 2 pixels left per render and restarts at 240 once the text has fully
            // left the screen. A 300-pixel line goes from 240 down past -300, which takes 271
            // renders.
            this.textOffset -= 2;
            if (maxWidth + this.textOffset < 0) {
                this.textOffset = 240;
            }

            TextPanel.drawStyledText(context, firstLine, this.textOffset, TextPanel.lineHeight, 17494363885508670L, 0);
            TextPanel.drawStyledText(context, secondLine, this.textOffset, TextPanel.doubleLineHeight, 17494363885508670L, 0);
        } else {
            int width;
            if ((width = TextPanel.font.stringWidth(this.labels[this.selected])) > 240) {
                this.textOffset -= 2;
                if (width + this.textOffset < 0) {
                    this.textOffset = 240;
                }

                TextPanel.drawStyledText(context, this.labels[this.selected], this.textOffset, TextPanel.lineHeight, 17494363885508670L, 0);
                return;
            }

            TextPanel.drawStyledText(context, this.labels[this.selected], 120, TextPanel.lineHeight, 17494363885508670L, 1);
        }

    }

    /**
     * Rebuilds the map only for an event of type 0 with param 0 that comes from the menu opened in
     * handleKey, and only when the unlock bits differ from those at the last enter. param is cast
     * to Integer, so type-0 events must carry one.
     */
    public final void handleEvent(int eventType, Object source, Object param) {
        super.handleEvent(eventType, source, param);
        Player player = GameManager.getInstance().getPlayer();
        if (eventType == 0 && ((Integer) param).intValue() == 0 && source == this.subScene
                && player != null && player.getUnlockBits() != this.lastTurn) {
            this.release();
            this.enter();
        }

    }

    /**
     * Frees the sprite through its own class, clears labels, links and cells, and calls dispose.
     * The fields are null afterwards, so enter must run again before this screen renders or
     * handles keys.
     */
    public final void release() {
        if (this.sprite != null) {
            if (this.animated) {
                ((Animation) this.sprite).release();
            } else {
                ((Bitmap) this.sprite).release();
            }

            this.sprite = null;
        }

        for (int i = 0; i < this.labels.length; i++) {
            this.labels[i] = null;
        }

        this.labels = null;
        this.links = null;
        this.cells = null;
        this.dispose();
    }
}
