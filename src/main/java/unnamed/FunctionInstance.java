/*
 * Pairs a function definition with an environment table and a new upvalue array sized from the
 * definition's upvalueCount, its slots starting null; toString names it by the definition and its
 * first constant, or else by a base-36 hash.
 */
package unnamed;

public final class FunctionInstance {
    public FunctionDef prototype;
    public LuaTable environment;
    public Upvalue[] upvalues;

    public FunctionInstance(FunctionDef funcDef, LuaTable env) {
        this.prototype = funcDef;
        this.environment = env;
        this.upvalues = new Upvalue[funcDef.upvalueCount];
    }

    public final String toString() {
        if (this.prototype.constants.length > 0) {
            return new StringBuffer().append("function ").append(this.prototype.toString()).append(":").append(this.prototype.constants[0]).toString();
        }
        return new StringBuffer().append("function[").append(Integer.toString(this.hashCode(), 36)).append("]").toString();
    }
}
