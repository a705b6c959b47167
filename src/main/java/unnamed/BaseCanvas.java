package unnamed;

import java.util.Vector;

/**
 * A node of the scene tree (screens, dialogs, panels, effects). GameManager is the root; it draws
 * and updates the whole tree as one flat list and hands input to one screen's handleKey. A node
 * hears its children's events in handleEvent: (0, child, Integer(1)) when one is added and
 * (0, child, Integer(0)) when one is removed or closes.
 */
public abstract class BaseCanvas implements Scene {
	protected Vector items = new Vector(2, 2);
	protected BaseCanvas parent;
	/** Cleared in the constructor of purely decorative components; see GameManager.handleKey. */
	protected boolean takesInput = true;
	private boolean drawable;
	private boolean updatable;

	public void render(Graphics graphics) {
	}

	public void update() {
	}

	/** Whether this screen hides those below it (nothing before it is drawn). */
	public boolean isDone() {
		return drawable;
	}

	/** Whether this screen freezes those below it (nothing before it is updated). */
	public boolean isActive() {
		return updatable;
	}

	public void setDrawable(boolean drawable) {
		this.drawable = drawable;
	}

	public void setUpdatable(boolean updatable) {
		this.updatable = updatable;
	}

	public void pushChild(Scene child) {
		items.addElement(child);
		((BaseCanvas) child).parent = this;
		// The added event is sent only after the child is in items and has its parent set.
		handleEvent(0, child, new Integer(1));
	}

	/** Removes and releases a child; does nothing if it is not a child of this node. */
	public void removeChild(Scene child) {
		if (!items.removeElement(child)) {
			return;
		}
		((BaseCanvas) child).parent = null;
		child.release();
		handleEvent(0, child, new Integer(0));
	}

	/** Leaves the parent; does nothing when already detached. */
	public void close() {
		if (parent != null) {
			parent.removeChild(this);
		}
	}

	/** The base clean-up at the end of release(): releases and drops every child. */
	public void dispose() {
		// Children are dropped directly, so no removal events are posted for them.
		for (int i = 0; i < items.size(); i++) {
			BaseCanvas child = (BaseCanvas) items.elementAt(i);
			child.parent = null;
			child.release();
		}
		items.removeAllElements();
	}

	public void release() {
		dispose();
	}

	/** The screen's input handler; GameManager hands each event to one screen (see there). */
	public void handleKey(int param, int type) {
	}

	/** Passes the event on to the parent. */
	public void handleEvent(int type, Object source, Object value) {
		// At the root, which has no parent, the event stops unless a subclass handles it.
		if (parent != null) {
			parent.handleEvent(type, source, value);
		}
	}

	public Vector getItems() {
		return items;
	}
}
