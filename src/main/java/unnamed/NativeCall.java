package unnamed;

/**
 * A function written in Java that scripts can call. The arguments are the frame's locals
 * 0..argCount-1; the function pushes its results with {@link CallFrame#push} and returns how many
 * it pushed.
 */
public interface NativeCall {
	/**
	 * argCount may be zero; a function with no results returns 0.
	 */
	int call(CallFrame frame, int argCount);
}
