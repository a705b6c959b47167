package unnamed;

/**
 * HelpScreen shows the scrolling help or about text. The text and its layout
 * are returned by a script function and displayed in a TextPanel.
 */
public final class HelpScreen extends BaseCanvas implements Scene {
    private TextPanel textPanel;
    private int contentType;

    /**
     * A content type of 0 selects the help text, and any other value selects the about text.
     */
    public HelpScreen(int p_contentType) {
        this.contentType = p_contentType;
        setDrawable(true);
    }

    public final void loadContent() {
        GameManager game = GameManager.getInstance();

        String globalName = (contentType == 0) ? "gameHelp" : "gameAbout";
        
        // find function by searching global variables
        FunctionInstance handler = (FunctionInstance) game.getScriptVm().getGlobals().get(globalName);
        textPanel = new TextPanel();

        // call the handler with this screen and the text panel; it returns the layout table
        LuaTable h = (LuaTable) game.getScriptVm().call(handler, this, textPanel, null);

        // read the text to display
        String content = Values.toText(h.get("content"));

        // layout values converted to int
        final int x = (int) Values.toLong(h.get("x")).longValue();
        final int y = (int) Values.toLong(h.get("y")).longValue();

        final int width = (int) Values.toLong(h.get("width")).longValue();
        final int height = (int) Values.toLong(h.get("height")).longValue();

        // The alignment is narrowed to a byte, so only the low 8 bits of the script value are
        // kept.
        final byte textAlignment = (byte) (int) Values.toLong(h.get("align")).longValue();

        // calculate layout of help text
        textPanel.layoutText(content, x, y, width, height);
        textPanel.setStyle(textAlignment, 0, 0);

        LuaTable scrollBar = (LuaTable) h.get("scroll_bar");

        // null if no scroll bar
        if (scrollBar == null) {
            pushChild(textPanel);
            return;
        }

        final int scrollbarType = (int) Values.toLong(scrollBar.get("scrollbar_type")).longValue();

        Object scrollbarInfo = scrollBar.get("scrollbar");

        final int scrollbarScroll = (int) Values.toLong(scrollBar.get("scroll")).longValue();
        final int cursorType = (int) Values.toLong(scrollBar.get("cursor_type")).longValue();

        final Object cursorInfo = scrollBar.get("cursor");
        final int cursorTileIndex = (int) Values.toLong(scrollBar.get("cursor_id")).longValue();

        textPanel.setIcons(scrollbarType, scrollbarInfo, scrollbarScroll, cursorType, cursorInfo, cursorTileIndex);

        pushChild(textPanel);
    }
    
    public final void handleKey(int data, int code) {
        // close if back key is pressed
        if (code == 2) {
            int ch = data & 0xffff, mc = (data >> 16) & 0xffff;

            // packed values past (270, 190) are treated as the back key
            if (ch > 270 && mc >= 190)
                data = 1;
        }

        // Data 1 or 8 closes the screen, but the key is still passed on to the panel afterwards.
        if (data == 1 || data == 8)
            close();

        if (textPanel != null)
            textPanel.scrollPage(data, code);
    }

    public final void release() {
        textPanel = null;
        dispose();
    }
}
