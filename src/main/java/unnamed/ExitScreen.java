package unnamed;

/**
 * Exit screen: asks with a MessageBox (string 78, buttons 49 and 50 as in SystemMenuScreen's dialogs);
 * the left button saves and quits through GameManager.exitGame, the right one closes the screen.
 */
public final class ExitScreen extends BaseCanvas implements Scene {
    private Scene dialog;

    // the mode is ignored; GameManager.showExit always passes 0
    public ExitScreen(int mode) {
    }

    public final void initialize() {
        this.dialog = new MessageBox(2, 106, GameManager.getString(78), GameManager.getString(49),
                GameManager.getString(50), 5034997);
        // Kept in a field so that handleEvent can pick out this dialog's events.
        this.pushChild(this.dialog);
    }

    public final void handleEvent(int type, Object source, Object value) {
        super.handleEvent(type, source, value);
        if (type != 1 || source != this.dialog) {
            return;
        }
        // The value is the index of the pressed button, and 0 is the left one.
        if (((Integer) value).intValue() == 0) {
            GameManager.getInstance().exitGame();
        } else {
            this.close();
        }
    }
}
