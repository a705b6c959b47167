package unnamed;

/**
 * Plain holder for a task's id, status, param, visibility, title and text lines; the lines array
 * is kept and returned as given, not copied.
 */
public final class PageData {
    private int id;
    private String title;
    private int status;
    private int param;
    private boolean visible;
    private String[] lines;

    public PageData() {
    }

    public final int getId() {
        return this.id;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final int getParam() {
        return this.param;
    }

    public final void setParam(int param) {
        this.param = param;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final int getStatus() {
        return this.status;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final String[] getLines() {
        return this.lines;
    }

    public final void setLines(String[] lines) {
        this.lines = lines;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }
}
