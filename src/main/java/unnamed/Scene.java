/*
 * Contract shared by screens and overlays: drawing, updating, key and event handling, child
 * scenes, status queries, and teardown through release and dispose.
 */
package unnamed;

import java.util.Vector;

public interface Scene {
    public void render(Graphics graphics);

    public void update();

    public boolean isDone();

    public boolean isActive();

    public void pushChild(Scene child);

    public void removeChild(Scene child);


    public void dispose();

    public void handleKey(int key, int action);

    public void release();

    public void handleEvent(int type, Object source, Object value);

    public Vector getItems();
}
