package unnamed;

// ==========================================================================
// CANVAS SHAKE CLASS
// ==========================================================================
public final class ScreenShake
    extends BaseCanvas implements Scene
{
    // --------------------------------------------------------------------
    // CLASS MEMBERS
    // --------------------------------------------------------------------
    private Actor savedTarget;
    private int shakeFrames;
    private static final ScreenShake instance = new ScreenShake();
    private boolean flashing;
    private int flashCount;

    // --------------------------------------------------------------------
    // METHODS
    // --------------------------------------------------------------------

    // start shake effect
    public static void startShake(boolean flash)
    {
        // The shared instance is reused; calling again adds 8 more shake frames instead of
        // resetting them.
        instance.setUpdatable(false);

        GameManager manager = GameManager.getInstance();
        GameScreen canvas = manager.getCanvas();
        // Control is taken from the actor during the shake and given back in render once the shake
        // ends; a shake that is still running keeps the actor it saved.
        if(!manager.getItems().contains(instance))
            instance.savedTarget = canvas.getActor();
        canvas.setActor(null);
        canvas.setPaused(true);
        instance.shakeFrames += 8;
        // hook in
        if(!manager.getItems().contains(instance))
            manager.pushChild(instance);
        instance.flashing = flash;
        instance.flashCount = 0;
    }

    // forward input to hero
    public final void handleKey(int param, int type)
    {
        Player object = GameManager.getInstance().getPlayer();
        if(object != null)
            object.handleInput(param, type);
    }

    // cycle frames with shaking screen as required
    public final void render(Graphics g)
    {
        GameManager manager = GameManager.getInstance();
        GameScreen canvas = manager.getCanvas();

        // shake ended?
        if(shakeFrames <= 0)
        {
            canvas.setOffset(0, 0);
            canvas.setPaused(false);
            GameManager manager2;
            GameScreen canvas2;
            
            (canvas2 = (manager2 = GameManager.getInstance()).getCanvas()).setActor(savedTarget);
            shakeFrames = 0;
            close();
            return;
        }

        // shake screen
        shakeFrames--;
        int x, y;
        // The offset alternates between -1 and +1 each frame.
        if((shakeFrames & 1) == 0)
            x = y = -1;
        else x = y = 1;
        canvas.setOffset(x, y);

        // show flash image
        if(flashCount++ > 3) flashing = false;
        if(flashing && (flashCount % 2) != 0)
        {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, 240, 320);
        }
    }
}
