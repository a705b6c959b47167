/*
 * Drives an intro that plays a first sequence of loaded frames, then a sound prompt, then a
 * loading bar, then optionally a second sequence built from the added paths. render works in one
 * of two modes chosen by introDone: before it, images advance on a timer and animations when their
 * last frame is reached; after it, the second sequence plays and then holds its final frame.
 * handleEvent reacts to the child screens finishing, and handleKey acts only once introDone is
 * set. frames and frameKinds are parallel vectors that loadFrame, handleEvent and release keep
 * aligned by index.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Plays a sequence of still images and animations, then the sound prompt and a loading bar, then an
 * optional second sequence whose last frame stays on screen with a blinking caption.
 */
public final class IntroScreen
extends BaseCanvas
implements Scene {
    /**
     * Shared by all instances: the time in ms that the first sequence's frames split between them.
     */
    private static int totalDuration = 3000;
    private Vector textLines;
    /**
     * -1 means the first sequence has not started; render sets up its timing when it sees this.
     */
    private int frameIndex = -1;
    private long startTime;
    private int frameDelay;
    private Vector frames;
    private Vector frameKinds;
    /**
     * The animation whose state xaniState holds; a different animation at the current index resets
     * xaniState to frame 0.
     */
    private Animation currentXani = null;
    private short xaniState;
    /**
     * Created once, when the first sequence runs out; its finish event is what sets introDone.
     */
    private SoundScreen nextScreen = null;
    private LoadingBar loadingBar;
    private String caption;
    private int captionX;
    private int captionY;
    private int captionColor;
    private int captionOutlineColor;
    private int captionAnchor;
    /**
     * False while the first sequence and sound prompt run; once set it switches render and
     * handleKey to their second mode.
     */
    private boolean introDone;

    public IntroScreen() {
        this.textLines = new Vector(2, 2);
        this.frames = new Vector(2, 2);
        this.frameKinds = new Vector(2, 2);
    }

    public final void setCaption(String text, int x, int y, int color, int outlineColor, int anchor) {
        this.caption = text;
        this.captionX = x;
        this.captionY = y;
        this.captionColor = color;
        this.captionOutlineColor = outlineColor;
        this.captionAnchor = anchor;
    }

    /**
     * Appends to frames and frameKinds together only when loading succeeds, so both vectors keep
     * matching indexes; a path ending in neither png nor xani, or one that fails to load, adds
     * nothing.
     */
    public final void loadFrame(String path) {
        DataInputStream dataInputStream = null;
        try {
            if (path.endsWith("png")) {
                dataInputStream = ResourceCache.getInstance().open(path);
                Image image = Image.createImage(dataInputStream);
                this.frames.addElement(image);
                // Kind 0 marks an image and kind 1 an animation; render, release and handleEvent
                // branch on this.
                this.frameKinds.addElement(new Integer(0));
            } else if (path.endsWith("xani")) {
                Animation animation = Animation.load(path);
                this.frames.addElement(animation);
                this.frameKinds.addElement(new Integer(1));
            }
        }
        catch (Exception exception) {
            // a frame that cannot be loaded is skipped
        }
        finally {
            // Only the png branch opens a stream here, so only it needs closing.
            try {
                if (dataInputStream != null) {
                    dataInputStream.close();
                }
            }
            catch (Exception exception) {}
        }
    }

    /**
     * Stores a path for the second sequence; the paths are loaded only after the loading bar
     * finishes.
     */
    public final void addLine(String line) {
        this.textLines.addElement(line);
    }

    /**
     * Keys do nothing until introDone; after that action 0 or 2 ends the intro and shows page 0.
     */
    public final void handleKey(int key, int action) {
        if (!this.introDone) {
            return;
        }
        if (action == 0 || action == 2) {
            this.close();
            GameManager.getInstance().showPage(0);
        }
    }

    public final void render(Graphics graphics) {
        super.render(graphics);
        // Second sequence: images have no timer and step on every render, while animations step
        // when they reach their last frame.
        if (this.introDone) {
            Graphics graphics2 = graphics;
            IntroScreen introScreen = this;
            // Between introDone being set and the loading bar finishing, frameIndex equals the
            // first sequence's size, so nothing is drawn here.
            if (introScreen.frameIndex < introScreen.frameKinds.size()) {
                int kind = (Integer)introScreen.frameKinds.elementAt(introScreen.frameIndex);
                if (kind == 0) {
                    graphics2.drawImage((Image)introScreen.frames.elementAt(introScreen.frameIndex), 120, 160, 3);
                    ++introScreen.frameIndex;
                } else if (kind == 1) {
                    Animation animation = (Animation)introScreen.frames.elementAt(introScreen.frameIndex);
                    if (animation != introScreen.currentXani) {
                        introScreen.currentXani = animation;
                        introScreen.xaniState = introScreen.currentXani.packFrame(0, 0);
                    }
                    introScreen.drawXaniFrame(graphics2, introScreen.currentXani);
                    if (introScreen.currentXani.isLastFrame(0, introScreen.xaniState)) {
                        ++introScreen.frameIndex;
                    }
                }
                // Clamping to the last index keeps redrawing the final frame: with 3 frames the
                // index stays at 2.
                if (introScreen.frameIndex >= introScreen.frameKinds.size()) {
                    introScreen.frameIndex = introScreen.frameKinds.size() - 1;
                    // the caption blinks: it is hidden on one frame out of five
                    if (GameManager.getFrameCount() % 5 != 1) {
                        // A null or empty caption draws nothing.
                        if (introScreen.caption == null || introScreen.caption.equals("")) {
                            return;
                        }
                        TextPanel.drawOutlinedText(graphics2, introScreen.caption, introScreen.captionX, introScreen.captionY, introScreen.captionColor, introScreen.captionOutlineColor, introScreen.captionAnchor);
                    }
                }
            }
            return;
        }
        Graphics graphics3 = graphics;
        IntroScreen introScreen = this;
        // First render only: frameDelay divides by the count of all frames, though only images
        // wait on it.
        if (introScreen.frameIndex < 0) {
            // With 4 frames each image shows about 750 ms; with none loaded the intro goes straight
            // on.
            introScreen.frameDelay = totalDuration / Math.max(1, introScreen.frameKinds.size());
            introScreen.startTime = System.currentTimeMillis();
            ++introScreen.frameIndex;
        }
        if (introScreen.frameIndex < introScreen.frameKinds.size()) {
            int kind = (Integer)introScreen.frameKinds.elementAt(introScreen.frameIndex);
            if (kind == 0) {
                graphics3.drawImage((Image)introScreen.frames.elementAt(introScreen.frameIndex), 120, 160, 3);
                // An image stays until frameDelay has passed since startTime, which is reset on
                // each advance so every image gets its full slot.
                if (System.currentTimeMillis() - introScreen.startTime > (long)introScreen.frameDelay) {
                    introScreen.startTime = System.currentTimeMillis();
                    ++introScreen.frameIndex;
                }
            } else if (kind == 1) {
                Animation animation = (Animation)introScreen.frames.elementAt(introScreen.frameIndex);
                if (animation != introScreen.currentXani) {
                    introScreen.currentXani = animation;
                    introScreen.xaniState = introScreen.currentXani.packFrame(0, 0);
                }
                introScreen.drawXaniFrame(graphics3, introScreen.currentXani);
                if (introScreen.currentXani.isLastFrame(0, introScreen.xaniState)) {
                    // Resetting startTime here gives a following image its full delay.
                    introScreen.startTime = System.currentTimeMillis();
                    ++introScreen.frameIndex;
                }
            }
        }
        // Runs once after the last frame, as the null check stops a second sound screen on later
        // renders; with no frames loaded it runs on the first render.
        if (introScreen.frameIndex == introScreen.frameKinds.size() && introScreen.nextScreen == null) {
            introScreen.nextScreen = new SoundScreen(0);
            introScreen.nextScreen.initialize();
            introScreen.pushChild(introScreen.nextScreen);
        }
    }

    /**
     * Clears the whole 240x320 screen to white, advances the stored state and draws at the centre;
     * the caller then tests isLastFrame on the advanced state.
     */
    private void drawXaniFrame(Graphics graphics, Animation animation) {
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, 240, 320);
        this.xaniState = animation.advanceFrame(0, this.xaniState);
        animation.draw(graphics, 120, 160, 0, this.xaniState, 0, false);
    }

    /**
     * Frees each frame by its kind, then nulls the vectors, so no render, event or loadFrame may
     * follow it.
     */
    public final void release() {
        for (int i = 0; i < this.frameKinds.size(); ++i) {
            Object e = this.frameKinds.elementAt(i);
            if ((Integer)e == 0) {
                ResourceCache.release(this.frames.elementAt(i));
                continue;
            }
            if ((Integer)e != 1) continue;
            ((Animation)this.frames.elementAt(i)).release();
        }
        this.frameKinds.removeAllElements();
        this.frames.removeAllElements();
        this.textLines.removeAllElements();
        this.frameKinds = null;
        this.frames = null;
        this.textLines = null;
        this.dispose();
    }

    /**
     * The sound prompt finishing starts the loading bar; the loading bar finishing either leaves for
     * page 0 when no lines were added or replaces the frames with those loaded from the added
     * lines.
     */
    public final void handleEvent(int type, Object source, Object value) {
        super.handleEvent(type, source, value);
        // Only events of type 0 with value 0 are handled; the source tells which child finished.
        if (type == 0 && (Integer)value == 0) {
            if (source == this.nextScreen) {
                this.loadingBar = new LoadingBar(0, 0);
                this.pushChild(this.loadingBar);
                // Setting introDone here lets keys act and moves render to its second-mode branch
                // while the loading bar is still shown.
                this.introDone = true;
                return;
            }
            if (source == this.loadingBar) {
                // With no added paths the intro ends here.
                if (this.textLines.size() == 0) {
                    this.close();
                    GameManager.getInstance().showPage(0);
                    return;
                }
                // Frees the first sequence as release does but keeps the vectors, then refills
                // them from the added paths; frameIndex 0 starts the second sequence in render.
                IntroScreen newScene = this;
                for (int i = 0; i < newScene.frameKinds.size(); ++i) {
                    int kind = (Integer)newScene.frameKinds.elementAt(i);
                    if (kind == 0) {
                        ResourceCache.release(newScene.frames.elementAt(i));
                        continue;
                    }
                    if (kind != 1) continue;
                    ((Animation)newScene.frames.elementAt(i)).release();
                }
                newScene.frameKinds.removeAllElements();
                newScene.frames.removeAllElements();
                for (int i = 0; i < newScene.textLines.size(); ++i) {
                    String path = (String)newScene.textLines.elementAt(i);
                    newScene.loadFrame(path);
                }
                this.frameIndex = 0;
            }
        }
    }
}
