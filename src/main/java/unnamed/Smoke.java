/*
 * A short-lived actor of type 6 that plays a frame from the set chosen by subType and destroys
 * itself when that animation ends. setSubType must run before state 2 is entered, since
 * setState(2) reads levelFrames; showAt places the actor, re-registers it with the current Level
 * if its layer changed, then enters state 2.
 */
package unnamed;

public final class Smoke extends Actor {

    private byte[] levelFrames;

    public Smoke() {
        type = 6;
        state = 0;
        level = 0;
        
    }

    /**
     * Values other than 0, 1 and 2 still set subType but leave levelFrames as it was, which is
     * null if it was never set.
     */
    public final void setSubType(byte level) {
        this.subType = level;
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

    public final void setState(int mode) {
        if (state == mode) return;
        // The inherited level is capped at 2 because each frame set has three entries, so level 5
        // picks index 2.
        int index = level > 2 ? 2 : level;

        switch (mode) {
            case 0:
                subType = -1;
                break;
            case 2:
                // Mode 2 needs setSubType to have been called first, or levelFrames is null.
                playAnimation(levelFrames[index]);
        }

        state = (byte) mode;
    }
    
    public final void activate() {
        // nothing
    }

    public final void deactivate() {
        // nothing
    }

    public final void showAt(int x, int y, int z, byte direction) {
        int oldCell = getLayer();
        place(x, y, z, direction);
        // re-register when the menu moved to another cell
        if (oldCell != getLayer()) {
            Level level;
            (level = GameManager.getInstance().getTask()).reinsertNode(this);
        }

        setState(2);
    }

    public final void tick() {
        if (animation.isLastFrame(sequence, frame)) {
            destroy();
        }
    }

}
