package unnamed;

/**
 * A script table. Numbers are Long, so the int overloads meet the keys scripts write; nil is
 * null, and storing nil removes the key.
 */
public interface LuaTable {
	Object get(Object key);

	Object get(int index);

	void put(Object key, Object value);

	/**
	 * Reaches the same entry as put(Object, Object) with a Long of index.
	 */
	void put(int index, Object value);

	/** The length a script reads with #: a border n where t[n] is set and t[n+1] is nil. */
	int length();
}
