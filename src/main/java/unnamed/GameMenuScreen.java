/*
 * Shows a five-tab in-game menu on a 240 by 320 screen: a shop, the player's weapon list, tasks,
 * honors and a status page, all framed with animated tiles from one animation sheet. Switching
 * tabs calls a show method that fills or reuses that tab's list, from Lua global tables or from
 * the player, then sets the description panel height and points currentItems at the list.
 * handleKey first turns touch press, release and drag into key codes, row picks or list scrolls,
 * then acts on the code: change tab, move the selection, buy or select an item, or close. render
 * draws the frame and the active tab on each call and recomputes visibleRows. It also advances the
 * label marquee and the description scroll, which key handling resets; selectedIndex,
 * firstVisible, visibleRows, textScroll and detailScroll are shared by input and drawing.
 */
package unnamed;

import java.util.Vector;

public final class GameMenuScreen
        extends BaseCanvas
        implements Scene {

    /**
     * Layout constants in pixels. margin insets the tiled frame edges from the corners, top is the
     * y of the frame's top edge and of the title tile, rowHeight spaces the list rows, and
     * textOffset is the x of row labels measured from left.
     */
    private static int margin = 23;
    private static int top = 32;
    private static int rowHeight = 24;
    private static int textOffset = 55;

    /**
     * Width and height of one frame tile; edge runs are counted in steps of this size.
     */
    private static int tileSize = 8;

    /**
     * Padding between the frame and the list area; doubled for the list's first row offset.
     */
    private static int inset = 5;

    /**
     * left and right are the x of the left and right frame columns, and bottom is the y of the
     * bottom edge, all taken from the 240 by 320 screen: right is 238 and bottom is 298.
     */
    private static int left = 2;
    private static int right = 240 - left;
    private static int bottom = 320 - 22;

    /**
     * Corner tile ids in the order top-left, top-right, bottom-left, bottom-right; all four are
     * drawn with the one frame counter that is advanced for the first id.
     */
    private int[] cornerTiles = {4, 5, 6, 7};

    /**
     * Edge tile ids for the top row, bottom row, left column and right column; the first one also
     * draws the separator rows above and below the lists.
     */
    private int[] edgeTiles = {8, 9, 10, 11};

    /**
     * Active tab: 0 shop, 1 weapons, 2 tasks, 3 honors, 4 status. The last index is the status
     * page, which routes up and down keys to the text panel.
     */
    private int tabIndex = 0;

    /**
     * Absolute index of the highlighted row in the active list, not relative to firstVisible.
     */
    private int selectedIndex = 0;

    /**
     * Index of the list entry drawn in the first row; keys and swipes move it one step at a time.
     */
    private int firstVisible = 0;

    /**
     * Number of rows that fit in the list area, recomputed from listHeight by the shop, weapon,
     * task and honor drawing code. handleKey reads whatever the last render left here, so the
     * value is 0 until the first render.
     */
    private int visibleRows;

    /**
     * Vertical offset of the selected entry's description. The value 12 - listHeight starts the
     * text one view height below the panel top, so it scrolls up into view at one pixel per
     * render.
     */
    private int detailScroll;

    /**
     * Horizontal marquee offset of the selected row's label; it grows by 2 each render while the
     * label is wider than its clip.
     */
    private int textScroll;

    /**
     * Height of the description panel under the list. Each show method sets it (shop 45, weapons
     * 60, tasks and honors 70), and it also decides how many rows fit.
     */
    private int listHeight;

    /**
     * Tab labels from strings 22 to 26. The header draws the previous, current and next entries,
     * wrapping at both ends.
     */
    private String[] tabTitles;

    /**
     * Tile ids for the left and right arrow buttons, which share one frame counter; titleTile is
     * the title tile drawn at the screen center.
     */
    private int[] buttonTiles = {2, 3};
    private int titleTile = 12;

    /**
     * Current animation frames; packFrame starts each one and advanceFrame moves it on once per
     * render.
     */
    private int cornerFrame;
    private int edgeFrame;
    private int titleFrame;
    private int buttonFrame;

    /**
     * The animation sheet loaded from Menu.xani, which supplies every frame, separator, title and
     * arrow tile.
     */
    private Animation backgroundAnim;

    /**
     * shopItems, taskItems and honorItems are built on the first visit to their tab and reused
     * afterwards. currentItems is the list that key and touch navigation work on; showStatus
     * leaves it as the previous tab set it.
     */
    private Vector shopItems;
    private Vector taskItems;
    private Vector honorItems;
    private Vector currentItems;

    /**
     * Status page text panel, created on the first visit to that tab. It is only used while
     * tabIndex is 4, which can only be reached through showStatus, so it exists whenever key
     * handling forwards to it.
     */
    private TextPanel infoPanel;

    /**
     * The player whose stats, weapons, slots and score the tabs show and change.
     */
    private Player playerState;

    /**
     * y of the last touch press or of the last swipe step. A move of more than 50 pixels away from
     * it scrolls the list by one row.
     */
    private int lastTouchY;
    /**
     * True when a press landed in the list area and no swipe has happened since, so the release
     * picks the row under the finger.
     */
    private boolean dragging;

    /**
     * Loads the sheet, seeds each frame counter and reads the tab titles. It then runs showShop so
     * that tab 0's list and panel height are ready before the first render, which reads shopItems
     * directly.
     */
    public GameMenuScreen() {

        backgroundAnim = Animation.load("Menu.xani");

        this.titleFrame = backgroundAnim.packFrame(this.titleTile, 0);
        this.buttonFrame = backgroundAnim.packFrame(this.buttonTiles[0], 0);

        GameManager gameState = GameManager.getInstance();
        this.playerState = gameState.getPlayer();

        this.tabTitles = new String[]{GameManager.getString(22),
                GameManager.getString(23),
                GameManager.getString(24),
                GameManager.getString(25),
                GameManager.getString(26)};

        this.cornerFrame = backgroundAnim.packFrame(this.cornerTiles[0], 0);
        this.edgeFrame = backgroundAnim.packFrame(this.edgeTiles[0], 0);

        showShop();
    }

    /**
     * Prepares tab 1 from the player's own weapon list, with no caching. Each visit rewraps every
     * description to 213 pixels (238 - 2 - 23) and points currentItems at the player's vector
     * itself, so weapons added since the last visit appear.
     */
    private void showBuildings() {
        int width = right - left - margin;

        for (int i = 0; i < this.playerState.getMenuItems().size(); i++) {
            Weapon weapon = (Weapon) this.playerState.getMenuItems().elementAt(i);
            weapon.setLines(TextPanel.wrapLines(weapon.getDescription(), width));
        }

        // Setting detailScroll to 12 - listHeight (here -48) restarts the description so it
        // scrolls up from the bottom of the panel.
        this.listHeight = 60;
        this.detailScroll = 12 - this.listHeight;
        this.currentItems = this.playerState.getMenuItems();
    }

    /**
     * Builds the shop list once from the GAME_SHOP Lua array, whose entries are item ids, and
     * reuses it on later visits. A missing table leaves the list empty, and confirm handling
     * checks for that.
     */
    private void showShop() {
        if (this.shopItems == null) {
            this.shopItems = new Vector(2, 2);

            LuaTable globals = GameManager.getInstance().getScriptVm().getGlobals();
            LuaTable table = (LuaTable) globals.get("GAME_SHOP");
            if (table != null) {
                int width = right - left - margin;
                // Lua arrays are 1-based, so ids are read from 1 to length inclusive; each number
                // is narrowed to int before Item.fromId.
                int count = table.length();
                for (int i = 1; i <= count; i++) {
                    Item item = Item.fromId((int) Values.toLong(table.get(i)).longValue());
                    item.setLines(TextPanel.wrapLines(item.getDescription(), width));
                    this.shopItems.addElement(item);
                }
            }
        }

        // The shop's panel is the shortest at 45 pixels, so its description starts at 12 - 45 =
        // -33.
        this.listHeight = 45;
        this.detailScroll = 12 - this.listHeight;
        this.currentItems = this.shopItems;
    }

    /**
     * Builds the task list once from the player's visible slots, taking each slot's title and
     * status text from the GAME_TASKS Lua table. Titles and lines are written onto the slot
     * objects themselves. The list is not rebuilt on later visits, so status changes made while
     * this screen exists are not read again.
     */
    private void showTasks() {
        if (this.taskItems == null) {
            this.taskItems = new Vector(2, 2);

            LuaTable globals = GameManager.getInstance().getScriptVm().getGlobals();
            LuaTable tasks = (LuaTable) globals.get("GAME_TASKS");
            int width = right - left - margin;

            for (int i = 0; i < this.playerState.getSlots().size(); i++) {
                PageData page = (PageData) this.playerState.getSlots().elementAt(i);

                // Hidden slots are skipped entirely.
                if (page.isVisible()) {
                    if (tasks != null) {
                        // The table is 1-based while slot ids start at 0, so slot 0 reads entry 1.
                        LuaTable taskDef = (LuaTable) tasks.get(page.getId() + 1);

                        if (taskDef != null) {
                            page.setTitle(Values.toText(taskDef.get("name")));

                            // status is an array of pairs {status value, text}. Every pair whose
                            // value equals the slot's status wraps its text, so with several
                            // matches the last one wins, and with none the slot keeps whatever
                            // lines it already had.
                            LuaTable statusTable = (LuaTable) taskDef.get("status");
                            for (int j = 1; j <= statusTable.length(); j++) {
                                LuaTable entry = (LuaTable) statusTable.get(j);

                                if (Values.toLong(entry.get(1)).longValue() == page.getStatus()) {
                                    page.setLines(TextPanel.wrapLines(Values.toText(entry.get(2)), width));

                                }
                            }

                        }
                    }

                    // Only slots with a title are listed, which drops visible slots that have no
                    // definition and no earlier title.
                    if (page.getTitle() != null) {
                        this.taskItems.addElement(page);
                    }
                }
            }

        }

        // Tasks and honors use the tallest panel, 70 pixels.
        this.listHeight = 70;
        this.detailScroll = 12 - this.listHeight;
        this.currentItems = this.taskItems;
    }

    /**
     * Works like showShop but over the GAME_HONOR Lua array. Each entry is an item id turned into
     * an Item whose description is wrapped to 213 pixels, and the list is built once per screen.
     */
    private void showHonors() {
        if (this.honorItems == null) {
            this.honorItems = new Vector(2, 2);

            LuaTable globals = GameManager.getInstance().getScriptVm().getGlobals();
            LuaTable table = (LuaTable) globals.get("GAME_HONOR");
            if (table != null) {
                int width = right - left - margin;
                int count = table.length();
                for (int i = 1; i <= count; i++) {
                    Item item = Item.fromId((int) Values.toLong(table.get(i)).longValue());
                    item.setLines(TextPanel.wrapLines(item.getDescription(), width));
                    this.honorItems.addElement(item);
                }
            }
        }

        this.listHeight = 70;
        this.detailScroll = 12 - this.listHeight;
        this.currentItems = this.honorItems;
    }

    /**
     * Rebuilds the status text on every visit by joining strings 27 to 36 with the player's
     * values, then lays it out in the text panel. Tier and unlock count are shown plus one against
     * fixed totals of 17 and 16, and the selected item count is shown against 8.
     */
    private void showStatus() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(GameManager.getString(27));
        buffer.append(this.playerState.getHp());
        buffer.append(GameManager.getString(28));
        buffer.append(this.playerState.getMaxHp());
        buffer.append(GameManager.getString(29));
        buffer.append(this.playerState.getMp());
        buffer.append(GameManager.getString(30));
        buffer.append(this.playerState.getMaxMp());
        buffer.append(GameManager.getString(31));
        buffer.append(this.playerState.getTierLabel());
        buffer.append(GameManager.getString(32));
        buffer.append(this.playerState.getTier() + 1);
        buffer.append("/17");
        buffer.append(GameManager.getString(33));
        buffer.append(this.playerState.getScore());
        buffer.append(GameManager.getString(34));
        buffer.append(this.playerState.getSpentScore());
        buffer.append(GameManager.getString(35));
        buffer.append(this.playerState.countUnlockBits() + 1);
        buffer.append("/16");
        buffer.append(GameManager.getString(36));
        buffer.append(this.playerState.countSelectedItems());
        buffer.append("/8");

        // The panel and its style are set up only once; 12632256 is the same value as 0xC0C0C0,
        // the gray used for unselected rows.
        if (this.infoPanel == null) {
            this.infoPanel = new TextPanel();
            this.infoPanel.setStyle(4, 0, 12632256);
            this.infoPanel.setIcons(0, new Long(0L), 4, 0, new Long(12632256L), 4);
        }

        // The text area is 206 by 243 pixels (238 - 2 - 30 and 298 - 32 - 23) and is placed at x
        // 17, y 39.
        int contentWidth = right - left - 30;
        int contentHeight = bottom - top - margin;

        this.infoPanel.layoutText(buffer.toString(),
                left + 15, top + 7,
                contentWidth, contentHeight);
    }

    // Buys the item if allowed and returns the message to show.
    private String buyItem(Item item) {
        // String 43 is the success message, returned only after the cost is paid and the item
        // applied; each refusal returns its own string and changes nothing.
        String message = GameManager.getString(43);

        switch (item.getId()) {
            // Weapon types 10 to 16 are refused when the player already has that weapon and it is in
            // use.
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16: {
                // The player's weapon with the same id, or null when the player has none; a weapon
                // that is owned but not in use does not block the purchase.
                Weapon weapon = this.playerState.findMenuItem(item.getId());
                if (weapon != null && weapon.isUsed()) {
                    return GameManager.getString(46);
                }
                break;
            }
            // Id 34 is refused once unlock bit 34 is set; ids 50 and 51 are refused when HP or MP
            // is already at its maximum.
            case 34:
                if (this.playerState.hasUnlockBit(34)) {
                    return GameManager.getString(47);
                }
                break;
            case 50:
                if (this.playerState.getHp() >= this.playerState.getMaxHp()) {
                    return GameManager.getString(44);
                }
                break;
            case 51:
                if (this.playerState.getMp() >= this.playerState.getMaxMp()) {
                    return GameManager.getString(45);
                }
                break;
        }

        // Reached only when no check above refused the purchase. The cost is taken off the score
        // and added to the spent score by the same amount.
        this.playerState.setScore(this.playerState.getScore() - item.getCost());
        // The caller only gets here when the score is at least the cost, so the deduction above
        // leaves the score at zero or more.
        this.playerState.setSpentScore(this.playerState.getSpentScore() + item.getCost());

        item.apply(this.playerState, true);
        return message;
    }

    /**
     * Takes either a key code or, for touch actions 2 to 4, a packed position with x in the high
     * 16 bits and y in the low 16 bits. The first switch handles touch and may replace code with a
     * key code; the second switch then acts on code.
     */
    public final void handleKey(int code, int action) {

        // Action 1 does nothing at all, not even the code switch below.
        if (action == 1) {
            return;
        }

        switch (action) {
            case 2: {
                // Example: x 200 and y 10 arrive as (200 << 16) | 10.
                int x = code >> 16 & 0xFFFF;
                int y = code & 0xFFFF;

                this.lastTouchY = y;

                int autoRepeatWidth = TextPanel.sampleWidth;

                // A press in the bottom strip, within lineHeight * 3 / 2 of the screen foot,
                // becomes code 0 (confirm) at the left end or code 1 (back) at the right end. Each
                // end zone is four sampleWidths wide, and the footer labels are drawn inside this
                // strip.
                if (y > 320 - TextPanel.lineHeight * 3 / 2) {

                    if (x <= (autoRepeatWidth << 2)) {
                        code = 0;
                    } else if (x >= 240 - (autoRepeatWidth << 2)) {
                        code = 1;
                    }

                } else if (y <= 35) {

                    // A press in the top 35 pixels, where the tab header sits, becomes code 52
                    // (previous tab) left of x 80 or code 54 (next tab) right of x 160; the middle
                    // of the header does nothing.
                    if (x < 80) {
                        code = 52;
                    } else if (x > 160) {
                        code = 54;
                    }

                } else {
                    // A press anywhere else starts a possible row pick, which is finished on
                    // release.
                    this.dragging = true;
                }
                break;
            }

            case 3:

                // A release only picks a row when its press was in the list area and no swipe
                // cancelled it.
                if (this.dragging) {

                    int y = code & 0xFFFF;
                    // List rows start at y 47 (32 + 10 + 5) and are 24 pixels tall, so y 95 gives
                    // row (95 - 47) / 24 = 2. Integer division rounds toward zero, so a y up to 23
                    // pixels above 47 also gives row 0.
                    int startY = top + (inset << 1) + 5;
                    int relativeY = y - startY;

                    int row = relativeY / rowHeight;

                    int absoluteIndex = row + this.firstVisible;

                    // On the shop tab the index is one less, so the same y 95 with firstVisible 0
                    // selects entry 1.
                    if (this.tabIndex == 0) {
                        absoluteIndex--;
                    }

                    // A pick outside 0 to size - 1 leaves the selection unchanged.
                    if (absoluteIndex < this.currentItems.size()) {
                        if (absoluteIndex >= 0) {
                            this.selectedIndex = absoluteIndex;
                        }
                    }
                }

                // Cleared on every release so that the next press must start its own pick.
                this.dragging = false;
                break;

            case 4: {

                // A move is measured from lastTouchY. Past 50 pixels it scrolls one row and moves
                // the reference point, so a long drag steps once for each move of more than 50
                // pixels. Swiping down shows earlier rows and swiping up shows later ones, never
                // past the first row or past the point where the last row is visible. Either step
                // cancels the pending row pick, and neither step changes selectedIndex.
                int y = code & 0xFFFF;

                if (y - this.lastTouchY > 50) {

                    if (this.firstVisible > 0) {
                        this.firstVisible--;
                    }

                    this.lastTouchY = y;
                    this.dragging = false;

                } else if (this.lastTouchY - y > 50) {

                    // Scrolls down only while rows remain below the last visible one, using the
                    // visibleRows value from the last render.
                    if (this.firstVisible + this.visibleRows < this.currentItems.size()) {
                        this.firstVisible++;
                    }

                    this.lastTouchY = y;
                    this.dragging = false;
                }

                break;
            }
        }

        switch (code) {
            // Adding the tab count before taking the modulo keeps the result non-negative: from
            // tab 0 it gives (5 + 0 - 1) % 5 = 4, the status page.
            case 52:
            case 3:
                // previous tab
                this.tabIndex = (this.tabTitles.length + this.tabIndex - 1) % this.tabTitles.length;
                // Selection and scroll go back to the top, and the show method then loads the new
                // tab's list and resets its description scroll; textScroll is not reset here.
                this.selectedIndex = 0;
                this.firstVisible = 0;

                switch (this.tabIndex) {
                    case 0:
                        showShop();
                        break;
                    case 1:
                        showBuildings();
                        break;
                    case 2:
                        showTasks();
                        break;
                    case 3:
                        showHonors();
                        break;
                    case 4:
                        showStatus();
                        break;
                }
                break;

            // Codes 54 and 4 go to the next tab, wrapping from 4 back to 0, with the same resets
            // and show call as the previous-tab case.
            case 54:
            case 4:
                // next tab
                this.tabIndex = (this.tabIndex + 1) % this.tabTitles.length;
                this.selectedIndex = 0;
                this.firstVisible = 0;

                switch (this.tabIndex) {
                    case 0:
                        showShop();
                        break;
                    case 1:
                        showBuildings();
                        break;
                    case 2:
                        showTasks();
                        break;
                    case 3:
                        showHonors();
                        break;
                    case 4:
                        showStatus();
                        break;
                }
                break;

            // Codes 50 and 5 move up. On the status page, the last tab, both up and down go to the
            // text panel's page scrolling and skip the list code.
            case 50:
            case 5:
                // move selection up

                if (this.tabIndex == this.tabTitles.length - 1) {
                    this.infoPanel.scrollPage(code, action);
                    return;
                }
                // The selection is clamped at 0. The view scrolls back one row when the selection
                // moves above firstVisible, and since the selection moves one step at a time, one
                // row is enough.
                this.selectedIndex--;

                if (this.selectedIndex <= 0) {
                    this.selectedIndex = 0;
                }

                // scroll the list so the selection stays visible
                if (this.selectedIndex < this.firstVisible) {
                    this.firstVisible--;
                }

                // Moving the selection restarts the description scroll-in and the label marquee
                // for the new row.
                this.detailScroll = 12 - this.listHeight;
                this.textScroll = 0;
                break;
            case 56:
            case 6:
                // move selection down
                if (this.tabIndex == this.tabTitles.length - 1) {
                    this.infoPanel.scrollPage(code, action);
                    return;
                }
                // The selection is clamped to the last entry; on an empty list this leaves -1,
                // which the next up press returns to 0. The view follows one row once the
                // selection reaches firstVisible + visibleRows.
                this.selectedIndex++;

                if (this.selectedIndex >= this.currentItems.size()) {
                    this.selectedIndex = this.currentItems.size() - 1;
                }

                // scroll the list so the selection stays visible
                if (this.selectedIndex >= this.firstVisible + this.visibleRows) {
                    this.firstVisible++;
                }
                this.detailScroll = 12 - this.listHeight;
                this.textScroll = 0;
                break;

            // Codes 53, 0 and 2 confirm. On the shop tab they try to buy, on the weapon tab they
            // try to select, and on the other tabs they do nothing. Any message box is pushed as a
            // child and ends the call.
            case 53:
            case 0:
            case 2: {
                // confirm selection

                MessageBox messageBoxToDisplay = null;

                switch (this.tabIndex) {
                    case 0: {
                        // A missing or empty GAME_SHOP table leaves nothing to buy.
                        if (this.shopItems.isEmpty()) {
                            break;
                        }
                        // selectedIndex is inside the non-empty list here, because tab changes set
                        // it to 0 and key moves and touch picks keep it in range.
                        Item item = (Item) this.shopItems.elementAt(this.selectedIndex);

                        // The score check comes before buyItem, so buyItem never sees a purchase
                        // the player cannot afford; this box sits higher, at y 80, than the others
                        // at y 106.
                        if (this.playerState.getScore() < item.getCost()) {
                            messageBoxToDisplay = new MessageBox(20, 80,
                                    GameManager.getString(37), 0, 12632256);
                            break;
                        }

                        String resultMessage = buyItem(item);

                        if (resultMessage != null) {
                            messageBoxToDisplay = new MessageBox(20, 106, resultMessage, 0, 12632256);
                        }
                        break;
                    }

                    case 1: {
                        Vector weapons = this.playerState.getMenuItems();
                        // An empty weapon list returns without any message.
                        Weapon weapon = weapons.isEmpty() ? null : (Weapon) weapons.elementAt(this.selectedIndex);

                        if (weapon == null) {
                            return;
                        }

                        // Weapons not yet in use show string 38 and are never selected.
                        if (!weapon.isUsed()) {
                            messageBoxToDisplay = new MessageBox(20, 106,
                                    GameManager.getString(38), 0, 12632256);
                            break;
                        }

                        // Weapon 17 can be selected only when the player's sub type is 2 or 3, the
                        // reverse of the default rule below, which selects only for other sub
                        // types. Weapon 13 is never selected and always shows string 39. A
                        // successful selection shows string 41; refusals show string 40 or 42.
                        switch (weapon.getId()) {
                            case 17:
                                if (this.playerState.getSubType() != 3
                                        && this.playerState.getSubType() != 2) {
                                    messageBoxToDisplay = new MessageBox(20, 106,
                                            GameManager.getString(40), 0, 12632256);
                                    break;
                                }
                                this.playerState.selectItem(weapon.getId(), true);
                                messageBoxToDisplay = new MessageBox(20, 106,
                                        GameManager.getString(41), 0, 12632256);
                                break;

                            case 13:
                                messageBoxToDisplay = new MessageBox(20, 106,
                                        GameManager.getString(39), 0, 12632256);
                                break;

                            default:
                                if (this.playerState.getSubType() != 3
                                        && this.playerState.getSubType() != 2) {
                                    this.playerState.selectItem(weapon.getId(), true);
                                    messageBoxToDisplay = new MessageBox(20, 106,
                                            GameManager.getString(41), 0, 12632256);
                                    break;
                                }
                                messageBoxToDisplay = new MessageBox(20, 106,
                                        GameManager.getString(42), 0, 12632256);
                                break;
                        }
                        break;
                    }
                }

                if (messageBoxToDisplay != null) {
                    pushChild(messageBoxToDisplay);
                    return;
                }
                break;
            }

            // Codes 1 and 8 close the menu, which also covers a press at the right end of the
            // bottom strip.
            case 1:
            case 8:
                // back
                close();
                return;
        }
    }

    /**
     * Draws one frame: the parent's content, a dark translucent overlay, the tiled border, the
     * title and tab header, then the active tab. Each call moves every tile animation one step
     * and, through the tab drawing code, the marquee and the description scroll, so their speed
     * follows the render rate.
     */
    public final void render(Graphics graphics) {
        super.render(graphics);

        Graphics gfx = graphics;

        // Covers the whole 240 by 320 screen with 0x122243, passing 70 as the alpha argument,
        // before any menu art is drawn.
        gfx.fillRectAlpha(0, 0, 240, 320, 0x122243, 70);

        // advance tile animations
        this.cornerFrame = this.backgroundAnim.advanceFrame(this.cornerTiles[0], this.cornerFrame);
        this.edgeFrame = this.backgroundAnim.advanceFrame(this.edgeTiles[0], this.edgeFrame);
        this.buttonFrame = this.backgroundAnim.advanceFrame(this.buttonTiles[0], this.buttonFrame);

        // Edge runs cover the span between the corners, rounded up to whole tiles. Width 238 - 2 -
        // 46 = 190 gives 23 tiles plus one for the leftover 6 pixels, so 24; height 298 - 32 - 46
        // = 220 gives 27 plus one, so 28.
        int gridWidth = right - left - (margin << 1);
        int edgeCount;
        if (gridWidth % tileSize == 0) {
            edgeCount = gridWidth / tileSize;
        } else {
            edgeCount = gridWidth / tileSize + 1;
        }

        // Top and bottom rows start at x 25 (left + margin) and step 8 pixels to the right.
        for (int i = 0; i < edgeCount; i++) {
            int x = left + margin + i * tileSize;
            this.backgroundAnim.draw(gfx, x, top, this.edgeTiles[0], this.edgeFrame, 0, false);
            this.backgroundAnim.draw(gfx, x, bottom, this.edgeTiles[1], this.edgeFrame, 0, false);
        }

        int gridHeight = bottom - top - (margin << 1);
        int vertCount;
        if (gridHeight % tileSize == 0) {
            vertCount = gridHeight / tileSize;
        } else {
            vertCount = gridHeight / tileSize + 1;
        }

        // Left and right columns start at y 55 (top + margin) and step 8 pixels down.
        for (int i = 0; i < vertCount; i++) {
            int y = top + margin + i * tileSize;
            this.backgroundAnim.draw(gfx, left, y, this.edgeTiles[2], this.edgeFrame, 0, false);
            this.backgroundAnim.draw(gfx, right, y, this.edgeTiles[3], this.edgeFrame, 0, false);
        }

        // corners (TL, TR, BL, BR)
        this.backgroundAnim.draw(gfx, left, top, this.cornerTiles[0], this.cornerFrame, 0, false);
        this.backgroundAnim.draw(gfx, right, top, this.cornerTiles[1], this.cornerFrame, 0, false);
        this.backgroundAnim.draw(gfx, left, bottom, this.cornerTiles[2], this.cornerFrame, 0, false);
        this.backgroundAnim.draw(gfx, right, bottom, this.cornerTiles[3], this.cornerFrame, 0, false);

        // animated title tile
        this.titleFrame = this.backgroundAnim.advanceFrame(this.titleTile, this.titleFrame);
        // x 120 is the screen's horizontal center.
        this.backgroundAnim.draw(gfx, 120, top, this.titleTile, this.titleFrame, 0, false);

        // tab header strip - previous / current / next tab labels
        TextPanel.drawStyledText(gfx,
                this.tabTitles[(this.tabTitles.length + this.tabIndex - 1) % this.tabTitles.length],
                60, top / 2 - TextPanel.doubleLineHeight / 3, 0x6699CCL, 8);
        // The current tab is drawn at x 120 with its neighbors at 60 and 180. The neighbors use
        // the same wrap-around as the tab keys, so tab 0 shows tab 4 on its left.
        TextPanel.drawStyledText(gfx,
                this.tabTitles[this.tabIndex],
                120, top / 2 - TextPanel.doubleLineHeight / 3, 56515762388223L, 1);
        TextPanel.drawStyledText(gfx,
                this.tabTitles[(this.tabIndex + 1) % this.tabTitles.length],
                180, top / 2 - TextPanel.doubleLineHeight / 3, 0x6699CCL, 4);

        // left and right arrow buttons
        this.backgroundAnim.draw(gfx, 82, top / 2, this.buttonTiles[0], this.buttonFrame, 0, false);
        this.backgroundAnim.draw(gfx, 158, top / 2, this.buttonTiles[1], this.buttonFrame, 0, false);

        // per-tab content
        Graphics gfx3 = graphics;
        // Only the shop is drawn inline; the other list tabs have their own methods, and the
        // status page is just the text panel.
        switch (this.tabIndex) {
            case 0: {
                // SHOP TAB

                StringBuffer scoreBuffer = new StringBuffer();
                // Score line: string 54 followed by the current score, drawn at x 120, y 37 (top +
                // inset).
                scoreBuffer.append(GameManager.getString(54));
                scoreBuffer.append(this.playerState.getScore());

                String scoreText = scoreBuffer.toString();

                int textY = top + inset;

                gfx3.setColor(0xC0C0C0);

                TextPanel.drawStyledText(gfx3, scoreText, 120, textY, 0xC0C0C0L, 1);

                // Separator rows are 28 tiles wide ((238 - 2 - 10) / 8, rounded down). One is
                // drawn under the score line and one at the top of the description panel, and a
                // final tile at x 226 closes each run on the right.
                int bracketCount = (right - left - (inset << 1)) / tileSize;

                for (int i = 0; i < bracketCount; i++) {
                    this.backgroundAnim.draw(gfx3, left - 1 + inset + i * tileSize, top + TextPanel.lineHeight * 3 / 2, this.edgeTiles[0], this.edgeFrame, 0, false);
                    this.backgroundAnim.draw(gfx3, left - 1 + inset + i * tileSize, bottom - this.listHeight, this.edgeTiles[0], this.edgeFrame, 0, false);
                }

                this.backgroundAnim.draw(gfx3, right + 1 - inset - tileSize, top + TextPanel.lineHeight * 3 / 2, this.edgeTiles[0], this.edgeFrame, 0, false);
                this.backgroundAnim.draw(gfx3, right + 1 - inset - tileSize, bottom - this.listHeight, this.edgeTiles[0], this.edgeFrame, 0, false);

                // Rows fit in the height left after the score line, the description panel and
                // three insets, divided by the 24-pixel row height.
                this.visibleRows = (bottom - top - TextPanel.lineHeight * 3 / 2 - this.listHeight - inset * 3) / rowHeight;

                for (int i = 0; i < this.visibleRows; i++) {

                    // Stops early on the last page when fewer entries remain than there are rows.
                    if (i + this.firstVisible >= this.shopItems.size()) {
                        break;
                    }
                    Item item = (Item) this.shopItems.elementAt(i + this.firstVisible);

                    // The selected row is drawn in orange 0xF29400 and the others in gray.
                    if (i + this.firstVisible == this.selectedIndex) {
                        gfx3.setColor(0xF29400);
                    } else {
                        gfx3.setColor(0xC0C0C0);
                    }

                    StringBuffer rowBuffer = new StringBuffer();
                    rowBuffer.append(item.getName());
                    rowBuffer.append("        ");
                    rowBuffer.append(String.valueOf(item.getCost()));

                    String rowText = rowBuffer.toString();

                    int iconX = left + rowHeight + inset;
                    // The icon is placed at the next row's y ((i + 1) * rowHeight), while the
                    // label uses row i.
                    int iconY = top + TextPanel.lineHeight * 3 / 2 + (inset << 1) + (i + 1) * rowHeight;
                    item.drawAt(gfx3, iconX, iconY);

                    int labelClipX = left + textOffset;
                    int labelClipY = top + TextPanel.lineHeight * 3 / 2 + (inset << 1) + i * rowHeight;
                    // The label clip is 156 pixels wide (238 - 2 - 25 - 55).
                    int labelClipW = right - left - 25 - textOffset;
                    gfx3.setClip(labelClipX, labelClipY, labelClipW, rowHeight + 2);

                    int labelTextWidth = TextPanel.font.stringWidth(rowText);

                    // Only the selected row scrolls, and only when its label is wider than the
                    // clip. It moves 2 pixels left per render and, once fully scrolled out,
                    // restarts at -156 so it enters again from the clip's right edge at x 213.
                    if (i + this.firstVisible == this.selectedIndex
                            && labelTextWidth > right - left - 25 - textOffset) {

                        int scrollX = left + textOffset - this.textScroll;
                        int scrollY = top + TextPanel.lineHeight * 3 / 2 + (inset << 1) + 4 + i * rowHeight;
                        gfx3.drawString(rowText, scrollX, scrollY, 0);

                        this.textScroll += 2;

                        if (this.textScroll >= labelTextWidth) {
                            this.textScroll = -(right - left - 25 - textOffset);
                        }

                    } else {

                        int drawX = left + textOffset;
                        int drawY = top + TextPanel.lineHeight * 3 / 2 + (inset << 1) + 4 + i * rowHeight;
                        gfx3.drawString(rowText, drawX, drawY, 0);
                    }

                    // The clip is reset before the next row's icon and the description are drawn.
                    gfx3.resetClip();

                    if (i + this.firstVisible == this.selectedIndex) {

                        // A selection with no wrapped lines skips the description; continue still
                        // goes on to the remaining rows.
                        if (item.getLines() == null) {
                            continue;
                        }

                        // The description scrolls up one pixel per render. Text taller than the
                        // 33-pixel view (45 - 12) loops, restarting below the panel after its last
                        // line leaves the top. Shorter text stops at offset 0, resting at the
                        // panel top. Example: 60 pixels of text climbs from -33 to 60 and then
                        // starts again at -33.
                        int totalTextHeight = item.getLines().length * TextPanel.lineHeight;

                        this.detailScroll++;

                        int viewHeight = this.listHeight - 12;
                        if (totalTextHeight > viewHeight) {
                            if (this.detailScroll > totalTextHeight) {
                                this.detailScroll = 12 - this.listHeight;
                            }
                        } else if (this.detailScroll >= 0) {
                            this.detailScroll = 0;
                        }

                        // The description is clipped to a box that starts 5 pixels below the
                        // separator at bottom - listHeight and is listHeight - 12 pixels tall.
                        int detailClipY = bottom - this.listHeight + 5;
                        gfx3.setClip(left + 7, detailClipY,
                                right - left - (inset << 1),
                                this.listHeight - 12);

                        for (int j = 0; j < item.getLines().length; j++) {
                            String line = item.getLines()[j];
                            int lineX = left + 7;
                            int lineY = detailClipY + j * TextPanel.lineHeight - this.detailScroll;
                            gfx3.drawString(line, lineX, lineY, 0);
                        }

                        gfx3.resetClip();
                    }
                }

                // The page count is the list size divided by visibleRows, rounded up, so 10
                // entries in 7 rows make 2 pages; a scroll bar is drawn only when there is more
                // than one page.
                int shopTotalPages;
                if (this.shopItems.size() % this.visibleRows == 0) {
                    shopTotalPages = this.shopItems.size() / this.visibleRows;
                } else {
                    shopTotalPages = this.shopItems.size() / this.visibleRows + 1;
                }

                if (shopTotalPages > 1) {
                    int scrollbarX = right - 11;
                    int scrollbarY = top + TextPanel.lineHeight * 3 / 2 + (inset << 1) + 4;
                    int scrollbarHeight = bottom - top - this.listHeight - margin - TextPanel.lineHeight * 3 / 2;
                    int scrollbarWidth = 4;

                    // Both scroll arguments are the number of rows the view can move: entries
                    // minus visible rows.
                    int shopScrollableRows = this.shopItems.size() - this.visibleRows;

                    drawScrollBar(gfx3,
                            scrollbarX, scrollbarY, scrollbarWidth, scrollbarHeight,
                            shopTotalPages, shopScrollableRows,
                            this.firstVisible, shopScrollableRows);
                }

                // Footer label at the bottom left, in the strip that handleKey maps to confirm.
                String footerLabel = GameManager.getString(52);
                int footerX = 8;
                int footerY = 320 - TextPanel.lineHeight;
                TextPanel.drawOutlinedText(gfx3, footerLabel, footerX, footerY, 0xCCCCCC, 0x171717, 0);
                break;
            }
            case 1:
                drawBuildings(gfx3);
                break;
            case 2:
                drawTasks(gfx3);
                break;
            case 3:
                drawHonors(gfx3);
                break;
            case 4:
                this.infoPanel.render(gfx3);
                break;
        }

        // Drawn for every tab, right-aligned 8 pixels from the screen edge, over the touch zone
        // that handleKey maps to back.
        String exitLabel = GameManager.getString(51);
        int exitLabelWidth = TextPanel.font.stringWidth(exitLabel);
        int exitX = 240 - exitLabelWidth - 8;
        int exitY = 320 - TextPanel.lineHeight;

        TextPanel.drawOutlinedText(graphics, exitLabel, exitX, exitY, 0xCCCCCC, 0x171717, 0);
    }

    /**
     * Draws the weapon tab from the player's live list: a separator above the description panel,
     * rows with icon and label, the marquee and description scroll for the selected row, a scroll
     * bar when needed, and footer string 53. visibleRows here is (298 - 32 - 60 - 15) / 24 = 7.
     */
    private void drawBuildings(Graphics graphics) {
        // 28 tiles, from (238 - 2 - 10 + 2) / 8 rounded down, plus a closing tile at the right
        // end.
        int bracketCount = (right - left - (inset << 1) + 2) / tileSize;
        for (int i = 0; i < bracketCount; i++) {
            this.backgroundAnim.draw(graphics,
                    left - 1 + inset + i * tileSize, bottom - this.listHeight,
                    this.edgeTiles[0], this.edgeFrame, 0, false);
        }
        this.backgroundAnim.draw(graphics,
                right + 1 - inset - tileSize, bottom - this.listHeight,
                this.edgeTiles[0], this.edgeFrame, 0, false);

        int buildingCount = this.playerState.getMenuItems().size();
        this.visibleRows = (bottom - top - this.listHeight - (5 + (inset << 1))) / rowHeight;

        for (int i = 0; i < this.visibleRows; i++) {
            if (i + this.firstVisible >= buildingCount) {
                break;
            }
            Weapon weapon = (Weapon) this.playerState.getMenuItems().elementAt(i + this.firstVisible);

            if (i + this.firstVisible == this.selectedIndex) {
                graphics.setColor(0xF29400);
            } else {
                graphics.setColor(0xC0C0C0);
            }

            StringBuffer labelBuffer = new StringBuffer();
            labelBuffer.append(weapon.getName());
            labelBuffer.append("    ");
            // Weapons in use get blank padding where the others show string 55.
            labelBuffer.append(weapon.isUsed() ? "              " : GameManager.getString(55));
            // Weapons 10 and 17 show two em dashes instead of an ammo count.
            labelBuffer.append(weapon.getId() == 10 || weapon.getId() == 17
                    ? "\u2014\u2014"
                    : String.valueOf(weapon.getAmmo()));
            String label = labelBuffer.toString();

            // The icon uses the next row's y, as on the shop tab; labels sit at y 50 + i * 24 (32
            // + 10 + 8).
            weapon.drawAt(graphics, left + rowHeight + inset, top + (inset << 1) + 5 + (i + 1) * rowHeight);

            graphics.setClip(left + textOffset, top + (inset << 1) + 8 + i * rowHeight, right - left - 25 - textOffset, rowHeight + 2);

            int textWidth = TextPanel.font.stringWidth(label);
            // Same marquee rule as the shop: only the selected label that is too wide scrolls, at
            // 2 pixels per render, restarting from the clip's right edge.
            if (i + this.firstVisible == this.selectedIndex && textWidth > right - left - 25 - textOffset) {
                graphics.drawString(label, left + textOffset - this.textScroll, top + (inset << 1) + 8 + i * rowHeight, 0);
                this.textScroll += 2;
                if (this.textScroll >= textWidth) {
                    this.textScroll = -(right - left - 25 - textOffset);
                }
            } else {
                graphics.drawString(label, left + textOffset, top + (inset << 1) + 8 + i * rowHeight, 0);
            }

            graphics.resetClip();

            // The description scrolls as on the shop tab, but with a 48-pixel view (60 - 12)
            // starting at -48.
            if (i + this.firstVisible == this.selectedIndex) {
                if (weapon.getLines() == null) {
                    continue;
                }
                int descHeight = weapon.getLines().length * TextPanel.lineHeight;
                this.detailScroll++;

                if (descHeight > this.listHeight - 12) {
                    if (this.detailScroll > descHeight) {
                        this.detailScroll = 12 - this.listHeight;
                    }
                } else if (this.detailScroll >= 0) {
                    this.detailScroll = 0;
                }

                int panelTop = bottom - this.listHeight + 5;
                graphics.setClip(left + 8, panelTop, right - left - (inset << 1), this.listHeight - 12);
                for (int i2 = 0; i2 < weapon.getLines().length; i2++) {
                    graphics.drawString(weapon.getLines()[i2], left + 8, panelTop + i2 * TextPanel.lineHeight - this.detailScroll, 0);
                }
                graphics.resetClip();
            }
        }

        // Same rounded-up page count and scroll bar as the shop, with the bar starting at y 45
        // (top + 13).
        int weaponTotalPages;
        if (buildingCount % this.visibleRows == 0) {
            weaponTotalPages = buildingCount / this.visibleRows;
        } else {
            weaponTotalPages = buildingCount / this.visibleRows + 1;
        }

        if (weaponTotalPages > 1) {
            drawScrollBar(graphics, right - 11, top + 13, 4,
                    bottom - top - this.listHeight - inset * 3 - TextPanel.lineHeight,
                    weaponTotalPages, buildingCount - this.visibleRows,
                    this.firstVisible, buildingCount - this.visibleRows);
        }

        // Footer string 53 at the bottom left, where the shop shows string 52.
        TextPanel.drawOutlinedText(graphics, GameManager.getString(53), 8, 320 - TextPanel.lineHeight, 0xCCCCCC, 0x171717, 0);
    }

    /**
     * Draws the task list like the weapon tab, but with titles only, no icons, and labels starting
     * sampleWidth from the left edge. Rows whose slot or title is null are skipped, visibleRows is
     * (298 - 32 - 70 - 10) / 24 = 7, and this tab draws no footer label.
     */
    private void drawTasks(Graphics graphics) {
        int bracketCount = (right - left - (inset << 1) + 2) / tileSize;
        for (int i = 0; i < bracketCount; i++) {
            this.backgroundAnim.draw(graphics,
                    left - 1 + inset + i * tileSize, bottom - this.listHeight,
                    this.edgeTiles[0], this.edgeFrame, 0, false);
        }
        this.backgroundAnim.draw(graphics,
                right + 1 - inset - tileSize, bottom - this.listHeight,
                this.edgeTiles[0], this.edgeFrame, 0, false);

        this.visibleRows = (bottom - top - this.listHeight - 10) / rowHeight;

        for (int i = 0; i < this.visibleRows; i++) {
            if (i + this.firstVisible >= this.taskItems.size()) {
                break;
            }
            PageData task = (PageData) this.taskItems.elementAt(i + this.firstVisible);

            if (task == null || task.getTitle() == null) {
                continue;
            }

            if (i + this.firstVisible == this.selectedIndex) {
                graphics.setColor(0xF29400);
            } else {
                graphics.setColor(0xC0C0C0);
            }

            // The title clip runs from left + sampleWidth for 211 - sampleWidth pixels, and the
            // marquee restarts at minus that width.
            graphics.setClip(left + TextPanel.sampleWidth, top + (inset << 1) + 8 + i * rowHeight, right - left - 25 - TextPanel.sampleWidth, rowHeight + 2);

            String title = task.getTitle();
            int titleWidth = TextPanel.font.stringWidth(title);
            if (i + this.firstVisible == this.selectedIndex && titleWidth > right - left - 25 - TextPanel.sampleWidth) {
                graphics.drawString(title, left + TextPanel.sampleWidth - this.textScroll, top + (inset << 1) + 8 + i * rowHeight, 0);
                this.textScroll += 2;
                if (this.textScroll >= titleWidth) {
                    this.textScroll = -(right - left - 25 - TextPanel.sampleWidth);
                }
            } else {
                graphics.drawString(title, left + TextPanel.sampleWidth, top + (inset << 1) + 8 + i * rowHeight, 0);
            }

            graphics.resetClip();

            if (i + this.firstVisible == this.selectedIndex) {
                if (task.getLines() == null) {
                    continue;
                }
                // A 58-pixel view (70 - 12), with the same scroll-in and loop as the other tabs.
                int descHeight = task.getLines().length * TextPanel.lineHeight;
                this.detailScroll++;

                if (descHeight > this.listHeight - 12) {
                    if (this.detailScroll > descHeight) {
                        this.detailScroll = 12 - this.listHeight;
                    }
                } else if (this.detailScroll >= 0) {
                    this.detailScroll = 0;
                }

                int panelTop = bottom - this.listHeight + 5;
                graphics.setClip(left + 8, panelTop, right - left - (inset << 1), this.listHeight - 12);
                for (int i2 = 0; i2 < task.getLines().length; i2++) {
                    graphics.drawString(task.getLines()[i2], left + 8, panelTop + i2 * TextPanel.lineHeight - this.detailScroll, 0);
                }
                graphics.resetClip();
            }
        }

        // Same page count and scroll bar as the other lists.
        int taskTotalPages;
        if (this.taskItems.size() % this.visibleRows == 0) {
            taskTotalPages = this.taskItems.size() / this.visibleRows;
        } else {
            taskTotalPages = this.taskItems.size() / this.visibleRows + 1;
        }

        if (taskTotalPages > 1) {
            drawScrollBar(graphics, right - 11, top + 13, 4,
                    bottom - top - this.listHeight - inset * 3 - TextPanel.lineHeight,
                    taskTotalPages, this.taskItems.size() - this.visibleRows,
                    this.firstVisible, this.taskItems.size() - this.visibleRows);
        }
    }

    /**
     * Draws the honor list with icons like the shop and marks each entry with string 56 or 57
     * according to one bit of the player's bonus flags. visibleRows is 7, as on the tasks tab, and
     * no footer is drawn.
     */
    private void drawHonors(Graphics graphics) {
        int bracketCount = (right - left - (inset << 1) + 2) / tileSize;
        for (int i = 0; i < bracketCount; i++) {
            this.backgroundAnim.draw(graphics,
                    left - 1 + inset + i * tileSize, bottom - this.listHeight,
                    this.edgeTiles[0], this.edgeFrame, 0, false);
        }
        this.backgroundAnim.draw(graphics,
                right + 1 - inset - tileSize, bottom - this.listHeight,
                this.edgeTiles[0], this.edgeFrame, 0, false);

        this.visibleRows = (bottom - top - this.listHeight - 10) / rowHeight;

        for (int i = 0; i < this.visibleRows; i++) {
            if (i + this.firstVisible >= this.honorItems.size()) {
                break;
            }
            Item item = (Item) this.honorItems.elementAt(i + this.firstVisible);

            if (i + this.firstVisible == this.selectedIndex) {
                graphics.setColor(0xF29400);
            } else {
                graphics.setColor(0xC0C0C0);
            }

            StringBuffer labelBuffer = new StringBuffer();
            labelBuffer.append(item.getName());
            labelBuffer.append("    ");
            // The test parses as ((1 << (id - 70)) & bonusFlags) != 0, so item 72 checks mask 4.
            // Java takes shift counts modulo 32, so ids outside 70 to 101 wrap onto those same
            // bits.
            labelBuffer.append((1 << item.getId() - 70 & this.playerState.getBonusFlags()) != 0
                    ? GameManager.getString(56)
                    : GameManager.getString(57));
            String label = labelBuffer.toString();

            item.drawAt(graphics, left + rowHeight + 4, top + (inset << 1) + 5 + (i + 1) * rowHeight);

            graphics.setClip(left + textOffset, top + (inset << 1) + 8 + i * rowHeight, right - left - 25 - textOffset, rowHeight + 2);

            int textWidth = TextPanel.font.stringWidth(label);
            if (i + this.firstVisible == this.selectedIndex && textWidth > right - left - 25 - textOffset) {
                graphics.drawString(label, left + textOffset - this.textScroll, top + (inset << 1) + 8 + i * rowHeight, 0);
                this.textScroll += 2;
                if (this.textScroll >= textWidth) {
                    this.textScroll = -(right - left - 25 - textOffset);
                }
            } else {
                graphics.drawString(label, left + textOffset, top + (inset << 1) + 8 + i * rowHeight, 0);
            }

            graphics.resetClip();

            if (i + this.firstVisible == this.selectedIndex) {
                if (item.getLines() == null) {
                    continue;
                }
                // Same description scroll as the tasks tab, with a 58-pixel view.
                int descHeight = item.getLines().length * TextPanel.lineHeight;
                this.detailScroll++;

                if (descHeight > this.listHeight - 12) {
                    if (this.detailScroll > descHeight) {
                        this.detailScroll = 12 - this.listHeight;
                    }
                } else if (this.detailScroll >= 0) {
                    this.detailScroll = 0;
                }

                int panelTop = bottom - this.listHeight + 5;
                graphics.setClip(left + 8, panelTop, right - left - (inset << 1), this.listHeight - 12);
                for (int i2 = 0; i2 < item.getLines().length; i2++) {
                    graphics.drawString(item.getLines()[i2], left + 8, panelTop + i2 * TextPanel.lineHeight - this.detailScroll, 0);
                }
                graphics.resetClip();
            }
        }

        // Page count and scroll bar as on the other tabs.
        int honorTotalPages;
        if (this.honorItems.size() % this.visibleRows == 0) {
            honorTotalPages = this.honorItems.size() / this.visibleRows;
        } else {
            honorTotalPages = this.honorItems.size() / this.visibleRows + 1;
        }

        if (honorTotalPages > 1) {
            drawScrollBar(graphics, right - 11, top + 13, 4,
                    bottom - top - this.listHeight - inset * 3 - TextPanel.lineHeight,
                    honorTotalPages, this.honorItems.size() - this.visibleRows,
                    this.firstVisible, this.honorItems.size() - this.visibleRows);
        }
    }

    /**
     * Draws a 4-pixel-wide track outline from y to y + height and a gray thumb that is height /
     * pages tall. The thumb steps by (height - thumb) / maxScroll per row, divided before
     * multiplying, so the step rounds down. At the last position the thumb is pinned to the bottom
     * so rounding never leaves a gap. Example: height 100, 2 pages, maxScroll 3 gives a 50-pixel
     * thumb and a step of 50 / 3 = 16; first 1 puts it at y + 16 and first 3 at y + 50.
     */
    private static void drawScrollBar(Graphics graphics, int x, int y, int barWidth, int height, int pages, int maxScroll, int first, int maxFirst) {
        int thumbHeight = height / pages;
        int thumbY;
        if (first == maxFirst) {
            thumbY = y + height - thumbHeight;
        } else {
            thumbY = y + (height - thumbHeight) / maxScroll * first;
        }

        // The thumb is filled first and the black outline is drawn over it.
        graphics.setColor(0xC0C0C0);
        graphics.fillRect(x, thumbY, 4, thumbHeight);
        graphics.setColor(0x000000);
        graphics.drawRect(x, y, 4, height);
    }

}
