package unnamed;

import java.util.Vector;

/**
 * The value stack of the script VM: the slots every frame's registers live in, the active call
 * frames and the upvalues still pointing into the slots. Slots at or above top are always nil.
 */
public final class Stack {
	public Object[] slots = new Object[256];
	public int top;
	/** The globals, the environment of frames without a closure. */
	public LuaTable environment;
	final Vector frames = new Vector();
	private final Vector openUpvalues = new Vector();

	public Stack(LuaTable environment) {
		this.environment = environment;
	}

	/**
	 * Moves top to newTop, clearing the slots it drops. The slots grow to keep 20 nil slots above
	 * top, which natives may read past their arguments.
	 */
	public void setTop(int newTop) {
		if (newTop + 20 > slots.length) {
			// Grows to twice what is needed. Example: newTop 300 gives 640 slots.
			Object[] grown = new Object[(newTop + 20) * 2];
			System.arraycopy(slots, 0, grown, 0, slots.length);
			slots = grown;
		}
		// Runs only when top falls. Raising top needs no clearing, because slots above top are
		// already nil.
		for (int i = newTop; i < top; i++) {
			slots[i] = null;
		}
		top = newTop;
	}

	/** Copies len slots from src to dst. */
	public void copy(int src, int dst, int len) {
		// arraycopy handles overlapping ranges as if through a temporary array, so src and dst may
		// overlap.
		System.arraycopy(slots, src, slots, dst, len);
	}

	/** Lowers top to newTop, clearing the slots above it. */
	public void trim(int newTop) {
		if (newTop < top) {
			setTop(newTop);
		}
	}

	/** The open upvalue for slot index, shared by every closure that captures that slot. */
	Upvalue findUpvalue(int index) {
		for (int i = 0; i < openUpvalues.size(); i++) {
			Upvalue u = (Upvalue) openUpvalues.elementAt(i);
			if (u.index == index) {
				return u;
			}
		}
		Upvalue u = new Upvalue();
		u.target = this;
		u.index = index;
		openUpvalues.addElement(u);
		return u;
	}

	/** Closes the upvalues of the slots from index up: each keeps the slot's current value. */
	void closeUpvalues(int index) {
		// Walks backwards so that removing an element does not skip the one after it.
		for (int i = openUpvalues.size() - 1; i >= 0; i--) {
			Upvalue u = (Upvalue) openUpvalues.elementAt(i);
			if (u.index >= index) {
				u.data = slots[u.index];
				// The slot's value is copied into data before target is cleared, so it is kept
				// after the slot is reused.
				u.target = null;
				openUpvalues.removeElementAt(i);
			}
		}
	}
}
