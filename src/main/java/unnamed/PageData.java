package unnamed;

/**
 * Plain holder for a page's title, size, duration, visibility and text lines; the lines array is
 * kept and returned as given, not copied.
 */
public final class PageData {
    private int duration;
    private String title;
    private int height;
    private int width;
    private boolean visible;
    private String[] lines;

    public PageData() {
    }

    public final int getDuration() {
        return this.duration;
    }

    public final void setDuration(int duration) {
        this.duration = duration;
    }

    public final int getWidth() {
        return this.width;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final int getHeight() {
        return this.height;
    }

    public final void setHeight(int height) {
        this.height = height;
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
