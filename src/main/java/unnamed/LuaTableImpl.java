/*
 * Keeps an array part for the gap-free keys 1..size and a Hashtable for the rest, and moves
 * entries between the two so a key is always found in exactly one of them. get and put check the
 * array range first. Storing nil inside the array cuts it at that index. Appending at size+1 grows
 * the array and pulls any following integer keys back out of the hash.
 */
package unnamed;

import java.util.Hashtable;

/**
 * A script table: the keys 1..n with no hole are kept in an array, every other key in a
 * Hashtable (number keys as Long).
 */
public final class LuaTableImpl implements LuaTable {
	/**
	 * Starts at 4 slots and doubles when full; the first size slots are never null.
	 */
	private Object[] array = new Object[4];
	private int size;
	private final Hashtable hash = new Hashtable();

	public LuaTableImpl() {
	}

	public Object get(Object key) {
		if (key instanceof Long) {
			long k = ((Long) key).longValue();
			// The array part is tried first, so an integer key inside 1..size never reaches the
			// hash.
			if (k >= 1 && k <= size) {
				return array[(int) k - 1];
			}
		}
		if (key == null) {
			return null;
		}
		return hash.get(key);
	}

	public Object get(int index) {
		if (index >= 1 && index <= size) {
			return array[index - 1];
		}
		return hash.get(new Long(index));
	}

	public void put(Object key, Object value) {
		if (key instanceof Long) {
			long k = ((Long) key).longValue();
			// A Long key up to size+1 goes through put(int), so appending extends the array
			// instead of landing in the hash.
			if (k >= 1 && k <= size + 1) {
				put((int) k, value);
				return;
			}
		}
		if (key == null) {
			throw new WrappedException("table index is nil");
		}
		if (value == null) {
			hash.remove(key);
		} else {
			hash.put(key, value);
		}
	}

	public void put(int index, Object value) {
		if (index >= 1 && index <= size) {
			if (value != null) {
				array[index - 1] = value;
				return;
			}
			// A hole: the entries above it move to the hash part.
			for (int i = index + 1; i <= size; i++) {
				hash.put(new Long(i), array[i - 1]);
			}
			for (int i = index - 1; i < size; i++) {
				array[i] = null;
			}
			size = index - 1;
			return;
		}
		if (index == size + 1 && value != null) {
			Object next = value;
			do {
				if (size == array.length) {
					Object[] grown = new Object[size * 2];
					System.arraycopy(array, 0, grown, 0, size);
					array = grown;
				}
				array[size++] = next;
			} while ((next = hash.remove(new Long(size + 1))) != null);
			return;
		}
		if (value == null) {
			hash.remove(new Long(index));
		} else {
			hash.put(new Long(index), value);
		}
	}

	public int length() {
		return size;
	}
}
