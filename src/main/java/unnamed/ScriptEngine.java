/*
 * Runs compiled Lua bytecode over one shared slot stack. call puts a function and its arguments
 * just above the current top, and callAt opens a CallFrame there. callAt hands the frame to
 * execute for script functions or to NativeCall.call for Java ones, then copies the results down
 * over the function's slot. execute decodes and dispatches one instruction at a time and reenters
 * callAt for nested calls. loadChunk parses a chunk with ChunkReader once and caches its prototype
 * in ResourceCache.
 */
package unnamed;

import java.io.PrintStream;

/**
 * The script VM: loads compiled Lua 5.1 chunks (luac5.1 output) and runs them. Numbers are Long,
 * booleans Boolean, nil null, strings String, tables LuaTable, functions FunctionInstance or
 * NativeCall; any other object passes through scripts untouched. Errors are WrappedException.
 */
public final class ScriptEngine {
	private final PrintStream out;
	/**
	 * A single stack serves every call, including calls that natives make back into scripts, so
	 * frame depth and top must be restored after each one.
	 */
	private final Stack stack;

	/** out receives print; flags is not used. */
	public ScriptEngine(PrintStream out, byte flags) {
		this.out = out;
		stack = new Stack(new LuaTableImpl());
		stack.environment.put("print", new NativeCall() {
			public int call(CallFrame frame, int argCount) {
				StringBuffer line = new StringBuffer();
				for (int j = 0; j < argCount; j++) {
					// Arguments are joined with tabs; tables and functions print as their type
					// name and identity hash.
					line.append(j > 0 ? "\t" : "").append(show(frame.getLocal(j)));
				}
				ScriptEngine.this.out.println(line.toString());
				return 0;
			}
		});
	}

	public LuaTable getGlobals() {
		return stack.environment;
	}

	/**
	 * Calls fn with three arguments and returns its first result, or null. Natives may call this
	 * again while a call is running.
	 */
	public Object call(Object fn, Object a1, Object a2, Object a3) {
		Stack st = stack;
		// Arguments go just above whatever is live, so a call made from inside a native does not
		// overwrite the running frame.
		int f = st.top;
		int depth = st.frames.size();
		st.setTop(f + 4);
		st.slots[f] = fn;
		st.slots[f + 1] = a1;
		st.slots[f + 2] = a2;
		st.slots[f + 3] = a3;
		try {
			// callAt leaves the results at f, so a call with no results yields null.
			return callAt(f, 3) > 0 ? st.slots[f] : null;
		} finally {
			// The cleanup also runs when an error escapes mid-call, removing frames the failed
			// call left behind and putting the top back at f.
			st.closeUpvalues(f);
			st.frames.setSize(depth);
			st.trim(f);
		}
	}

	/**
	 * The main function of the compiled chunk resource name, closed over env. The prototype is
	 * kept in ResourceCache under name.
	 */
	public static FunctionInstance loadChunk(String name, LuaTable env) {
		FunctionDef def = (FunctionDef) ResourceCache.get(name);
		if (def == null) {
			// A missing resource reads as an empty array, which readHeader rejects with a
			// WrappedException.
			def = new ChunkReader(ResourceCache.getInstance().readBytes(name), name).readHeader();
			ResourceCache.put(name, def);
		}
		return new FunctionInstance(def, env);
	}

	/**
	 * Calls the value in slot f with the nargs values above it. The results end in slots f.. and
	 * top is left just above them; returns their count.
	 */
	private int callAt(int f, int nargs) {
		Stack st = stack;
		Object fn = st.slots[f];
		if (!(fn instanceof FunctionInstance) && !(fn instanceof NativeCall)) {
			throw error("attempt to call a " + typeName(fn) + " value");
		}
		// The top sits just above the arguments, so a native sees exactly nargs values.
		st.setTop(f + 1 + nargs);
		CallFrame fr = new CallFrame(st);
		// Arguments start at the slot after the function, which makes them the callee's locals
		// 0..nargs-1.
		fr.base = f + 1;
		fr.argCount = nargs;
		st.frames.addElement(fr);
		int n;
		if (fn instanceof FunctionInstance) {
			fr.closure = (FunctionInstance) fn;
			fr.returnToCaller();
			n = execute(fr);
		} else {
			fr.nativeFrame = (NativeCall) fn;
			n = fr.nativeFrame.call(fr, nargs);
		}
		st.frames.removeElementAt(st.frames.size() - 1);
		// The callee's n results sit just below the top. Example: f 10, one result in slot 20 with
		// top 21; slot 20 is copied to 10, the stack is trimmed to 11, and callAt returns 1.
		st.copy(st.top - n, f, n);
		st.trim(f + n);
		return n;
	}

	/** Runs a script frame until it returns; leaves its results at the top of the stack. */
	private int execute(CallFrame fr) {
		final Stack st = stack;
		final FunctionInstance cl = fr.closure;
		final FunctionDef p = cl.prototype;
		final int[] code = p.code;
		final Object[] k = p.constants;
		final int base = fr.base;
		for (;;) {
			// Lua 5.1 layout: opcode in bits 0-5, A in 6-13, C in 14-22, B in 23-31, Bx in 14-31.
			// sBx is Bx minus the bias 131071.
			final int i = code[fr.pc++];
			final int a = (i >>> 6) & 0xFF;
			final int b = i >>> 23;
			final int c = (i >>> 14) & 0x1FF;
			final int bx = i >>> 14;
			final int sbx = bx - 131071;
			// The slot array is fetched anew each step, and after setTop below, in case it has
			// been replaced.
			Object[] s = st.slots;
			switch (i & 0x3F) {
			case 0: // MOVE
				s[base + a] = s[base + b];
				break;
			case 1: // LOADK
				s[base + a] = k[bx];
				break;
			case 2: // LOADBOOL
				s[base + a] = b != 0 ? Boolean.TRUE : Boolean.FALSE;
				// A nonzero C skips the next instruction; comparisons use this to produce true or
				// false.
				if (c != 0) {
					fr.pc++;
				}
				break;
			case 3: // LOADNIL
				for (int j = a; j <= b; j++) {
					s[base + j] = null;
				}
				break;
			case 4: { // GETUPVAL
				Upvalue u = cl.upvalues[b];
				// An open upvalue still reads the live stack slot; a closed one reads its own
				// stored value.
				s[base + a] = u.target != null ? u.target.slots[u.index] : u.data;
				break;
			}
			case 5: // GETGLOBAL
				// Globals come from the closure's environment, which is the table passed to
				// loadChunk.
				s[base + a] = cl.environment.get(k[bx]);
				break;
			case 6: // GETTABLE
				// Indexing goes straight to LuaTable.get, so any value that is not a table raises
				// an error.
				s[base + a] = index(s[base + b], rk(c, k, s, base));
				break;
			case 7: // SETGLOBAL
				cl.environment.put(k[bx], s[base + a]);
				break;
			case 8: { // SETUPVAL
				Upvalue u = cl.upvalues[b];
				if (u.target != null) {
					u.target.slots[u.index] = s[base + a];
				} else {
					u.data = s[base + a];
				}
				break;
			}
			case 9: // SETTABLE
				table(s[base + a]).put(rk(b, k, s, base), rk(c, k, s, base));
				break;
			case 10: // NEWTABLE
				// The size hints in B and C are ignored.
				s[base + a] = new LuaTableImpl();
				break;
			case 11: { // SELF
				Object o = s[base + b];
				// The object is copied to A+1 as the method's self argument before the method is
				// looked up into A.
				s[base + a + 1] = o;
				s[base + a] = index(o, rk(c, k, s, base));
				break;
			}
			case 12: case 13: case 14: case 15: case 16: case 17: // ADD SUB MUL DIV MOD POW
				s[base + a] = arith(i & 0x3F, rk(b, k, s, base), rk(c, k, s, base));
				break;
			case 18: // UNM
				// Negation is computed as 0 minus the operand.
				s[base + a] = arith(13, new Long(0), s[base + b]);
				break;
			case 19: // NOT
				s[base + a] = isTrue(s[base + b]) ? Boolean.FALSE : Boolean.TRUE;
				break;
			case 20: { // LEN
				Object o = s[base + b];
				if (o instanceof String) {
					// A string's length is its Java char count.
					s[base + a] = new Long(((String) o).length());
				} else if (o instanceof LuaTable) {
					s[base + a] = new Long(((LuaTable) o).length());
				} else {
					throw error("attempt to get length of a " + typeName(o) + " value");
				}
				break;
			}
			case 21: { // CONCAT
				StringBuffer sb = new StringBuffer();
				for (int j = b; j <= c; j++) {
					// Registers b..c are joined in order; a value that toText returns null for
					// raises an error.
					String t = Values.toText(s[base + j]);
					if (t == null) {
						throw error("attempt to concatenate a " + typeName(s[base + j]) + " value");
					}
					sb.append(t);
				}
				s[base + a] = sb.toString();
				break;
			}
			case 22: // JMP
				// The jump is relative to pc, which already points past the JMP.
				fr.pc += sbx;
				break;
			case 23: case 24: case 25: { // EQ LT LE
				Object x = rk(b, k, s, base);
				Object y = rk(c, k, s, base);
				boolean r;
				if ((i & 0x3F) == 23) {
					// Tables and functions are equal only when they are the same object; a Long is
					// never equal to a String.
					r = x == y || (x instanceof Long || x instanceof String || x instanceof Boolean) && x.equals(y);
				} else {
					int cmp;
					if (x instanceof Long && y instanceof Long) {
						long u = ((Long) x).longValue();
						long v = ((Long) y).longValue();
						cmp = u < v ? -1 : u == v ? 0 : 1;
					} else if (x instanceof String && y instanceof String) {
						cmp = ((String) x).compareTo((String) y);
					} else {
						throw error("attempt to compare " + typeName(x) + " with " + typeName(y));
					}
					r = (i & 0x3F) == 24 ? cmp < 0 : cmp <= 0;
				}
				// When the result differs from A, the next instruction is skipped; that
				// instruction is normally the JMP into the branch.
				if (r != (a != 0)) {
					fr.pc++;
				}
				break;
			}
			case 26: // TEST
				if (isTrue(s[base + a]) != (c != 0)) {
					fr.pc++;
				}
				break;
			case 27: // TESTSET
				if (isTrue(s[base + b]) == (c != 0)) {
					s[base + a] = s[base + b];
				} else {
					fr.pc++;
				}
				break;
			case 28: { // CALL
				int f = base + a;
				// B 0 means the arguments run up to the top, as left by a multi-result call or
				// VARARG. A nonzero C resets the top to the full register window; C 0 leaves the
				// top above the results for the next instruction.
				callAt(f, b != 0 ? b - 1 : st.top - f - 1);
				if (c != 0) {
					st.setTop(base + p.maxStack);
				}
				break;
			}
			case 29: { // TAILCALL: an ordinary call whose results are returned
				int f = base + a;
				// The results are already at f with the top just above them, which is where callAt
				// expects a frame's results.
				int n = callAt(f, b != 0 ? b - 1 : st.top - f - 1);
				st.closeUpvalues(base);
				return n;
			}
			case 30: { // RETURN
				// B 0 returns everything from A up to the top. Example: B 2 returns register A
				// alone.
				int n = b != 0 ? b - 1 : st.top - base - a;
				st.closeUpvalues(base);
				st.setTop(base + a + n);
				return n;
			}
			case 31: { // FORLOOP
				long step = ((Long) s[base + a + 2]).longValue();
				long idx = ((Long) s[base + a]).longValue() + step;
				long limit = ((Long) s[base + a + 1]).longValue();
				// The index and its visible copy in A+3 change only while the loop continues.
				// Example: for i=1,3 runs with i 1, 2 and 3, and stops when the index reaches 4.
				if (step > 0 ? idx <= limit : limit <= idx) {
					fr.pc += sbx;
					s[base + a] = s[base + a + 3] = new Long(idx);
				}
				break;
			}
			case 32: { // FORPREP
				Long init = Values.toLong(s[base + a]);
				Long limit = Values.toLong(s[base + a + 1]);
				Long step = Values.toLong(s[base + a + 2]);
				if (init == null || limit == null || step == null) {
					throw error("'for' " + (init == null ? "initial value" : limit == null ? "limit" : "step") + " must be a number");
				}
				// The step is subtracted up front because FORLOOP adds it before its first test.
				// Example: init 1, step 1 gives 0, and the first FORLOOP makes it 1.
				s[base + a] = new Long(init.longValue() - step.longValue());
				s[base + a + 1] = limit;
				s[base + a + 2] = step;
				fr.pc += sbx;
				break;
			}
			case 33: { // TFORLOOP
				int f = base + a + 3;
				// The iterator, state and control values are copied to A+3..A+5 and called with
				// two arguments, so the results overwrite A+3 onward.
				s[f] = s[base + a];
				s[f + 1] = s[base + a + 1];
				s[f + 2] = s[base + a + 2];
				callAt(f, 2);
				st.setTop(base + p.maxStack);
				s = st.slots;
				// A nil first result ends the loop by skipping the JMP back; otherwise it becomes
				// the new control value.
				if (s[f] != null) {
					s[base + a + 2] = s[f];
				} else {
					fr.pc++;
				}
				break;
			}
			case 34: { // SETLIST
				int n = b != 0 ? b : st.top - base - a - 1;
				// C 0 means the block number is stored in the next code word. Lua 5.1 stores 50
				// items per block, so block 2, item 1 goes to index 51.
				int block = c != 0 ? c : code[fr.pc++];
				LuaTable t = (LuaTable) s[base + a];
				for (int j = 1; j <= n; j++) {
					t.put((block - 1) * 50 + j, s[base + a + j]);
				}
				if (b == 0) {
					st.setTop(base + p.maxStack);
				}
				break;
			}
			case 35: // CLOSE
				st.closeUpvalues(base + a);
				break;
			case 36: { // CLOSURE
				FunctionDef np = p.prototypes[bx];
				// A new closure shares its parent's environment.
				FunctionInstance ncl = new FunctionInstance(np, cl.environment);
				for (int j = 0; j < np.upvalueCount; j++) {
					int pi = code[fr.pc++];
					// Each upvalue is described by a pseudo-instruction that is consumed here.
					// MOVE (opcode 0) captures this frame's register B; anything else shares the
					// enclosing closure's upvalue B.
					ncl.upvalues[j] = (pi & 0x3F) == 0 ? st.findUpvalue(base + (pi >>> 23)) : cl.upvalues[pi >>> 23];
				}
				s[base + a] = ncl;
				break;
			}
			case 37: { // VARARG
				int nvar = fr.argCount - p.paramCount;
				if (nvar < 0) {
					nvar = 0;
				}
				// The argCount arguments are taken to lie in the slots just below base, so src
				// points at the first argument past the named parameters.
				int src = base - fr.argCount + p.paramCount;
				// B 0 copies every extra argument and raises the top; otherwise exactly B-1 values
				// are copied, padded with nil.
				int n = b != 0 ? b - 1 : nvar;
				if (b == 0) {
					st.setTop(base + a + n);
					s = st.slots;
				}
				for (int j = 0; j < n; j++) {
					s[base + a + j] = j < nvar ? s[src + j] : null;
				}
				break;
			}
			default:
				throw error("bad opcode " + (i & 0x3F));
			}
		}
	}

	private Object index(Object t, Object key) {
		return table(t).get(key);
	}

	private LuaTable table(Object t) {
		if (t instanceof LuaTable) {
			return (LuaTable) t;
		}
		throw error("attempt to index a " + typeName(t) + " value");
	}

	/*
	 * Numbers are integers: / is floor division (7/2 is 3, -7/2 is -4, like math.floor(a/b) in
	 * stock Lua, and the same as luac's folded constants, which the loader floors), % is floor
	 * modulo, and ^ with a negative exponent gives 0 unless the base is 1 or -1.
	 */
	private Object arith(int op, Object x, Object y) {
		Long lx = Values.toLong(x);
		Long ly = Values.toLong(y);
		if (lx == null || ly == null) {
			throw error("attempt to perform arithmetic on a " + typeName(lx == null ? x : y) + " value");
		}
		long u = lx.longValue();
		long v = ly.longValue();
		// Zero is checked here so that DIV and MOD raise a script error instead of an
		// ArithmeticException.
		if ((op == 15 || op == 16) && v == 0) {
			throw error("attempt to divide by zero");
		}
		long r;
		switch (op) {
		case 12:
			r = u + v;
			break;
		case 13:
			r = u - v;
			break;
		case 14:
			r = u * v;
			break;
		case 15:
			r = u / v;
			if ((u % v != 0) && ((u < 0) != (v < 0))) {
				r--;
			}
			break;
		case 16:
			r = u % v;
			// Floor modulo example: -7 % 2 is -1 in Java; its sign differs from 2, so 2 is added,
			// giving 1.
			if (r != 0 && ((r < 0) != (v < 0))) {
				r += v;
			}
			break;
		default:
			if (v < 0) {
				r = u == 1 ? 1 : u == -1 ? (v % 2 == 0 ? 1 : -1) : 0;
			} else {
				r = 1;
				// Repeated multiplication, one pass per unit of the exponent; a long overflow
				// wraps silently.
				for (; v > 0; v--) {
					r *= u;
				}
			}
		}
		return new Long(r);
	}

	static boolean isTrue(Object o) {
		// Only nil and false are false; 0 and the empty string count as true.
		return o != null && !Boolean.FALSE.equals(o);
	}

	static String typeName(Object o) {
		if (o == null) {
			return "nil";
		}
		if (o instanceof Boolean) {
			return "boolean";
		}
		if (o instanceof Long) {
			return "number";
		}
		if (o instanceof String) {
			return "string";
		}
		if (o instanceof LuaTable) {
			return "table";
		}
		if (o instanceof FunctionInstance || o instanceof NativeCall) {
			return "function";
		}
		return "userdata";
	}

	/** An error naming the script line that was running. */
	WrappedException error(String message) {
		for (int j = stack.frames.size() - 1; j >= 0; j--) {
			CallFrame fr = (CallFrame) stack.frames.elementAt(j);
			if (fr.closure != null) {
				FunctionDef p = fr.closure.prototype;
				// pc already points past the failing instruction, so the line of pc-1 is used, or
				// lineDefined before the first instruction. Frames without a closure (natives) are
				// skipped.
				int line = fr.pc > 0 && fr.pc <= p.lines.length ? p.lines[fr.pc - 1] : p.lineDefined;
				return new WrappedException(p.source + ":" + line + ": " + message);
			}
		}
		return new WrappedException(message);
	}

	/** Reads a chunk written by luac5.1: little-endian, int 4, size_t 4 or 8, number 8. */
	private static final class ChunkReader {
		private final byte[] b;
		private final String name;
		private int pos;
		private int sizeT;

		ChunkReader(byte[] b, String name) {
			this.b = b;
			this.name = name;
		}

		FunctionDef readHeader() {
			// These are the luac 5.1 header fields: signature, version 0x51, format 0,
			// little-endian, int 4, size_t 4 or 8, instruction 4, number 8, and non-integral
			// numbers.
			if (b.length < 12 || b[0] != 0x1B || b[1] != 'L' || b[2] != 'u' || b[3] != 'a' || b[4] != 0x51 || b[5] != 0
					|| b[6] != 1 || b[7] != 4 || (b[8] != 4 && b[8] != 8) || b[9] != 4 || b[10] != 8 || b[11] != 0) {
				throw new WrappedException(name + ": missing or bad header in precompiled chunk");
			}
			sizeT = b[8];
			pos = 12;
			return readFunction(name);
		}

		private long read(int n) {
			long v = 0;
			for (int j = 0; j < n; j++) {
				long by = b[pos + j] & 0xFF;
				// Bytes are combined little-endian, the lowest byte first.
				v |= by << (8 * j);
			}
			pos += n;
			return v;
		}

		private int readInt() {
			return (int) read(4);
		}

		private String readString() {
			// The stored length counts the trailing NUL, which is dropped; a length of 0 is an
			// absent string and returns null.
			int len = (int) read(sizeT);
			if (len == 0) {
				return null;
			}
			String s;
			try {
				s = new String(b, pos, len - 1, "UTF-8");
			} catch (java.io.UnsupportedEncodingException e) {
				s = new String(b, pos, len - 1);
			}
			pos += len;
			return s;
		}

		private FunctionDef readFunction(String parentSource) {
			FunctionDef p = new FunctionDef();
			String source = readString();
			if (source == null) {
				// Nested functions have no source name of their own and inherit the parent's; a
				// leading @ or = marker is stripped.
				source = parentSource;
			} else if (source.startsWith("@") || source.startsWith("=")) {
				source = source.substring(1);
			}
			p.source = source;
			p.lineDefined = readInt();
			// The last-line-defined field is read only to skip it.
			readInt();
			p.upvalueCount = b[pos++] & 0xFF;
			p.paramCount = b[pos++] & 0xFF;
			p.isVararg = (b[pos++] & 2) != 0;
			p.maxStack = b[pos++] & 0xFF;
			p.code = new int[readInt()];
			for (int j = 0; j < p.code.length; j++) {
				p.code[j] = readInt();
			}
			p.constants = new Object[readInt()];
			for (int j = 0; j < p.constants.length; j++) {
				int type = b[pos++];
				// Constant type 0 (nil) leaves the slot null; any type other than 0, 1, 3 and 4 is
				// rejected.
				if (type == 1) {
					p.constants[j] = b[pos++] != 0 ? Boolean.TRUE : Boolean.FALSE;
				} else if (type == 3) {
					long bits = read(8);
					// Number constants are floored to Long: 2.5 becomes 2 and -2.5 becomes -3.
					p.constants[j] = new Long((long) Math.floor(Double.longBitsToDouble(bits)));
				} else if (type == 4) {
					p.constants[j] = readString();
				} else if (type != 0) {
					throw new WrappedException(name + ": bad constant");
				}
			}
			p.prototypes = new FunctionDef[readInt()];
			for (int j = 0; j < p.prototypes.length; j++) {
				p.prototypes[j] = readFunction(source);
			}
			p.lines = new int[readInt()];
			for (int j = 0; j < p.lines.length; j++) {
				p.lines[j] = readInt();
			}
			// Debug names are unused but must still be read to advance the position.
			for (int n = readInt(); n > 0; n--) { // local names
				readString();
				readInt();
				readInt();
			}
			for (int n = readInt(); n > 0; n--) { // upvalue names
				readString();
			}
			return p;
		}
	}

	/** Operand x of an instruction: constant x - 256 when x > 255, else register x. */
	private static Object rk(int x, Object[] k, Object[] s, int base) {
		// Example: operand 257 is constant k[1], and operand 5 is register base+5.
		return x > 255 ? k[x - 256] : s[base + x];
	}

	private static String show(Object o) {
		if (o == null) {
			return "nil";
		}
		if (o instanceof Long || o instanceof String || o instanceof Boolean) {
			return o.toString();
		}
		return typeName(o) + ": " + Integer.toHexString(System.identityHashCode(o));
	}
}
