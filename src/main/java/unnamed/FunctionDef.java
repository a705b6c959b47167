package unnamed;

/**
 * A function prototype read from a compiled Lua 5.1 chunk: its code, constants and nested
 * prototypes, and the line of each instruction for error messages.
 */
public final class FunctionDef {
	public String source;
	public int lineDefined;
	public int upvalueCount;
	public int paramCount;
	public boolean isVararg;
	public int maxStack;
	public int[] code;
	public Object[] constants;
	public FunctionDef[] prototypes;
	public int[] lines;

	public final String toString() {
		return source + ":" + lineDefined;
	}
}
