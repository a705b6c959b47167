/*
 * Gives one call a window onto a shared Stack, where local idx lives at stack.slots[base + idx]
 * and size is stack.top minus base. Every local read, write, copy and resize goes through that
 * offset.
 */
package unnamed;

public final class CallFrame {
	public Stack stack;
	public FunctionInstance closure;
	public NativeCall nativeFrame;
	public int pc;
	public int base;
	int extra;
	public int argCount;
	boolean varargs;
	public boolean discarded;
	boolean locked;

	public CallFrame(Stack s) {
		stack = s;
	}

	public final void setLocal(int idx, Object val) {
		stack.slots[base + idx] = val;
	}

	public final Object getLocal(int idx) {
		return stack.slots[base + idx];
	}

	/**
	 * Grows the window by one slot and stores o at the old size, so with size 3 it lands in local
	 * 3; it always returns 1.
	 */
	public final int push(Object o) {
		int s = size();
		reserve(s + 1);
		setLocal(s, o);
		return 1;
	}

	public final void copyValues(int d, int sbase,
			int len) {
		stack.copy(base + d, base + sbase, len);
	}

	/**
	 * len is an inclusive end index, so clearRange(2, 4) nulls locals 2, 3 and 4.
	 */
	public final void clearRange(int from,
			int len) {
		while (from <= len) {
			stack.slots[base + from] = null;
			from++;
		}
	}

	public final void resize(int size) {
		if (size() < size)
			reserve(size);
		clearRange(size, size() - 1);
	}

	public final void reserve(int size) {
		stack.setTop(base + size);
	}

	public final void trim(int s) {
		stack.trim(base + s);
	}

	public final int size() {
		Stack s = stack;
		return s.top - base;
	}

	public final void returnToCaller() {
		if (hasCaller()) {
			pc = 0;
			if (!closure.prototype.isVararg) {
				reserve(closure.prototype.maxStack);
				clearRange(closure.prototype.paramCount, argCount);
			} else {
				// Moving base past the arguments puts them at negative locals, so with argCount 3
				// and paramCount 2, old locals 0 and 1 are copied to new locals 0 and 1.
				base += argCount;
				reserve(closure.prototype.maxStack);
				int min = Math.min(argCount,
						closure.prototype.paramCount);
				copyValues(-argCount, 0, min);
			}
		}
	}

	public final LuaTable currentCode() {
		if (hasCaller()) {
			return closure.environment;
		} else {
			return stack.environment;
		}
	}

	public final boolean isTopLevel() {
		if (!hasCaller()) {
			return true;
		}
		return false;
	}

	public final boolean hasCaller() {
		if (closure != null) {
			return true;
		}
		return false;
	}

	public final String toString() {
		if (closure != null) {
			return ("Callframe at: "
					+ closure.toString());
		} else if (nativeFrame != null) {
			return ("Callframe at: "
					+ nativeFrame.toString());
		} else {
			return super.toString();
		}
	}

}
