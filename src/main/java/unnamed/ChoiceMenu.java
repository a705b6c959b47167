package unnamed;

public final class ChoiceMenu extends Actor {

    private byte[] levelFrames;

    public ChoiceMenu() {
        kind = 6;
        state = 0;
        stage = 0;
        
    }

    public final void setLevel(byte level) {
        // Only levels 0 to 2 set levelFrames. Any other level leaves the previous frames, which
        // are null before the first call.
        this.variant = level;
        switch (level) {
            case 0:
                levelFrames = new byte[] { 0, 1, 2 };
                return;
            case 1:
                levelFrames = new byte[] { 3, 4, 5 };
                return;
            case 2:
                levelFrames = new byte[] { 6, 7, 8 };
        }
    }

    public final void setMode(int mode) {
        if (state == mode) return;
        // Stages above 2 use the last frame of the level.
        int index = stage > 2 ? 2 : stage;

        switch (mode) {
            case 0:
                variant = -1;
                break;
            case 2:
                // Mode 2 needs setLevel to have been called first, or levelFrames is null.
                setFrame(levelFrames[index]);
        }

        state = (byte) mode;
    }
    
    public final void onShow() {
        // nothing
    }

    public final void onHide() {
        // nothing
    }

    public final void updateState(int x, int y, int z, byte direction) {
        int oldCell = cellIndex();
        place(x, y, z, direction);
        // re-register when the menu moved to another cell
        if (oldCell != cellIndex()) {
            Level level;
            (level = GameManager.getInstance().getTask()).reinsertNode(this);
        }

        setMode(2);
    }

    public final void tryActivate() {
        if (area.contains(posX, posY)) {
            activate();
        }
    }

}
