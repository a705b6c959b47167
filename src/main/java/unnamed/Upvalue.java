/*
 * Plain public holder pairing a Stack and an index with a data object.
 */
package unnamed;

public final class Upvalue {

	public Stack target;
	public int index;
	public Object data;

	public Upvalue() {
	}
}
