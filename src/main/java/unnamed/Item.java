/*
 * Turns entries of the script table ITEMS into pickups and applies their effects to the player.
 * fromId finds the entry whose id matches, loads the shared animation set on first use and builds
 * a Weapon or a plain Item. place then puts the item in the level and adds it as a listener of the
 * current task. Each draw call moves the item: it hops up and falls to its floor line, and when
 * its box touches the player's bounds, apply changes the player's stats and launches it off
 * screen, where it removes itself. The static animation set is loaded only by fromId, so place and
 * both draw methods need fromId to have run at least once.
 */
package unnamed;

public class Item {
    private String description;
    private int actionId;
    protected byte id;
    private int amount;
    private int frame;
    private int step;
    private int x;
    private String name;
    private boolean launched;
    private int y;
    private int targetY;
    private int drift;
    private String[] lines;
    private int cost;
    private int age;
    /**
     * Shared by every item and loaded once, from the animation_file field of ITEMS, the first time
     * fromId finds that table.
     */
    private static Animation animations;

    public Item(int id, String name, String description, int amount, int cost, int actionId) {
        // The id is narrowed to a byte, so ids outside -128 to 127 come back changed from getId;
        // every id the code switches on fits.
        this.id = (byte) id;
        this.name = name;
        this.description = description;
        this.amount = amount;
        this.cost = cost;
        this.actionId = actionId;
    }

    public static Item fromId(int id) {
        LuaTable table;
        // A missing ITEMS global returns null before anything is loaded.
        if ((table = (LuaTable) GameManager.getInstance().getScriptVm().getGlobals().get("ITEMS")) == null) {
            return null;
        } else {
            if (Item.animations == null) {
                Item.animations = Animation.load(Values.toText(table.get("animation_file")));
            }

            int count = table.length();

            // Entries are read from index 1 up to length(). The first entry whose id matches wins,
            // and if none matches, the method returns null.
            for (int itemIndex = 1; itemIndex <= count; ++itemIndex) {
                LuaTable itemEntry = (LuaTable) table.get(itemIndex);
                if (id == (int) Values.toLong(itemEntry.get("id")).longValue()) {
                    String itemName = Values.toText(itemEntry.get("name"));
                    String itemDesc = Values.toText(itemEntry.get("desc"));
                    int itemAmount = (int) Values.toLong(itemEntry.get("add")).longValue();
                    int itemCost = (int) Values.toLong(itemEntry.get("cost")).longValue();
                    int itemAction = (int) Values.toLong(itemEntry.get("actid")).longValue();

                    // Ids 10 to 17 build a Weapon, and every other id builds a plain Item.
                    switch (id) {
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                            return new Weapon(id, itemName, itemDesc, itemAmount, itemCost, itemAction);
                        default:
                            return new Item(id, itemName, itemDesc, itemAmount, itemCost, itemAction);
                    }
                }
            }

            return null;
        }
    }

    public final byte getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final int getCost() {
        return this.cost;
    }

    public final void setLines(String[] buffer) {
        this.lines = buffer;
    }

    public final String[] getLines() {
        return this.lines;
    }

    public final String getDescription() {
        return this.description;
    }

    /**
     * Puts the item at the start point and records floorY as the line it falls to. It then resets
     * the animation to frame 0 of the item's action and adds the item as a listener of the current
     * task; draw removes it again.
     */
    public final void place(int startX, int startY, int distance, int floorY) {
        this.x = startX;
        this.y = startY;
        this.targetY = floorY;
        this.frame = Item.animations.packFrame(this.actionId, 0);
        GameManager.getInstance().getTask().addListener(this);
    }

    /**
     * A human player gains a life and a robot gains one timer unit, then the id range picks the
     * effect. Afterwards the item switches to its launched path, and because draw calls apply only
     * before launch, a pickup through draw takes effect once.
     */
    public final void apply(Player player, boolean robot) {
        if (player == null) {
            return;
        } else {
            if (!robot) {
                player.setLives(player.getLives() + 1);
            } else {
                player.setTimer(player.getTimer() + 1);
            }

            switch (this.id) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    // ammunition for the matching weapon
                    Weapon weapon = player.findMenuItem(10 + this.id);
                    // If the player has the matching weapon (ammo id 3 feeds weapon 13), the
                    // amount is added to it. When that weapon is the one in hand, it is selected
                    // again with the true flag.
                    if (weapon != null) {
                        weapon.addAmmo(this.amount);
                        if (player.getCurrentItem() != null && weapon.id == player.getCurrentItem().id) {
                            player.selectItem(player.getCurrentItem().id, true);
                        }
                    }
                    break;
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                    // Weapon 13 is the only weapon selected with the true flag.
                    if (this.id == 13) {
                        player.selectItem(this.id, true);
                    } else {
                        player.selectItem(this.id, false);
                    }
                    break;
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                    // Ids 20 to 35 set the unlock bit numbered by the id itself; MapScreen checks
                    // bits from 21 upward as node unlocks.
                    player.setUnlockBit(this.id);
                    break;
                case 50: {
                    // The gain is capped at the maximum: with hp 90, amount 30 and max 100, raw is
                    // 120 and hp becomes 100.
                    int raw = player.getHp() + this.amount;
                    player.setHp(raw > player.getMaxHp() ? (int) player.getMaxHp() : raw);
                    break;
                }
                case 51: {
                    int raw = player.getMp() + this.amount;
                    player.setMp(raw > player.getMaxMp() ? (int) player.getMaxMp() : raw);
                    break;
                }
                case 60:
                case 61:
                case 62:
                case 63:
                    player.setScore(player.getScore() + this.amount);
                    break;
                case 70:
                case 71:
                case 72:
                case 73:
                case 74:
                case 75:
                case 76:
                case 77:
                case 78:
                case 79:
                    player.setBonusBit(this.id);
                    break;
                default:
                    break;
            }

            // fly off towards the bottom right corner
            this.step = 16;
            // Each later draw moves the item drift pixels right and step pixels down. From x 120,
            // y 160, drift is (240-120)*16/(320-160) = 12, so the item reaches x 240 after 10
            // draws and removes itself.
            this.drift = (240 - this.x) * this.step / (320 - this.y);
            this.launched = true;
        }
    }

    /**
     * Draws the item at a cell the caller chooses, without moving it or testing for pickup, and
     * advances its own animation frame just as draw does.
     */
    public final void drawAt(Graphics canvas, int column, int row) {
        this.frame = Item.animations.advanceFrame(this.actionId, this.frame);
        Item.animations.draw(canvas, column, row, this.actionId, this.frame, 0, false);
    }

    public final void draw(Graphics canvas) {
        Level level = GameManager.getInstance().getTask();
        Player player = GameManager.getInstance().getPlayer();
        // The frame is drawn at the position left by the previous call, and the movement below
        // takes effect from the next call.
        this.frame = Item.animations.advanceFrame(this.actionId, this.frame);
        Item.animations.draw(canvas, this.x, this.y, this.actionId, this.frame, 0, false);
        if (!this.launched) {
            // jump up for a few frames, then fall with increasing speed down to the floor
            if (this.age < 5) {
                // The rise shrinks on each frame: 40, 20, 13, 10 and 8 pixels for ages 0 to 4,
                // about 91 in all.
                this.y -= 40 / (this.age + 1);
            } else if (this.y < this.targetY) {
                // The fall speed grows by 8 per frame from 0 at age 5 and is capped at 24 (0, 8,
                // 16, 24, 24 and so on), and y is clamped so it never passes targetY.
                this.step = 8 * (this.age - 5);
                this.step = this.step > 24 ? 24 : this.step;
                this.y += this.step;
                this.y = this.y > this.targetY ? this.targetY : this.y;
            } else {
                this.y = this.targetY;
            }

            int[] a = player.getBounds();
            int[] b;
            // The alternate box is relative to the item, so it is shifted in place by x and y into
            // screen space before the overlap test against the player's bounds.
            if ((b = Item.animations.findAltBox(this.actionId, this.frame)) != null) {
                b[0] += this.x;
                b[1] += this.y;
                b[2] += this.x;
                b[3] += this.y;
            }

            if (RandomUtil.intersects(a, b)) {
                this.apply(player, false);
            }

            // An item not picked up after 50 draws removes itself from the level.
            ++this.age;
            if (this.age >= 50) {
                level.removeListener(this);
            }

        } else {
            this.x += this.drift;
            this.y += this.step;
            if (this.x >= 240) {
                level.removeListener(this);
            }
        }
    }
}
