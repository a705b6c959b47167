/*
 * Runs compiled script chunks through a freshly built engine and checks what they return. A chunk
 * is loaded by name, bound to the engine's globals and called with up to three arguments. Any
 * functions it defines can then be fetched from those globals and called from Java. Returned
 * tables are compared entry by entry, and errors are checked through the text of WrappedException.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Test;

/**
 * Runs scripts compiled by the build's luac5.1 step (src/test/lua) through the VM.
 */
public class ScriptEngineTest {
	private ScriptEngine engine;

	@Before
	public void setUp() {
		// Rebuilt before every test; its print stream writes into a byte buffer that no test
		// reads.
		engine = new ScriptEngine(new PrintStream(new ByteArrayOutputStream()), (byte) 0);
	}

	private Object run(String name, Object a1, Object a2, Object a3) {
		// The ".luac" suffix is added here, so callers pass the bare script name, e.g. "numbers".
		return engine.call(ScriptEngine.loadChunk(name + ".luac", engine.getGlobals()), a1, a2, a3);
	}

	private static void assertArray(LuaTable t, Object[] expected) {
		assertEquals(expected.length, t.length());
		for (int i = 0; i < expected.length; i++) {
			// Java index i is checked against table index i + 1, so expected[0] is reported as
			// "entry 1".
			assertEquals("entry " + (i + 1), expected[i], t.get(i + 1));
		}
	}

	private static Long n(long v) {
		return new Long(v);
	}

	@Test
	public void numbersComparisonsAndConcatenation() {
		LuaTable t = (LuaTable) run("numbers", n(7), n(-7), new Boolean(true));
		assertArray(t, new Object[] {
			n(0), n(-3), n(-49), n(3), n(-4), n(1), n(2), n(-2), n(128), n(-7),
			Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, Boolean.FALSE, Boolean.TRUE, Boolean.TRUE,
			"n=7:-7", n(4), n(3) });
	}

	@Test
	public void tablesMeetJavaIntKeys() {
		run("tables", null, null, null);
		LuaTable t = new LuaTableImpl();
		// Keys are stored as Java ints, yet the script and the later Long lookup n(3) must reach
		// the same entries.
		t.put(0, n(5));
		t.put(2, n(6));
		engine.call(engine.getGlobals().get("fill"), t, null, null);
		assertEquals(n(11), t.get(1));
		assertEquals("three", t.get(n(3)));
		assertEquals("x", t.get("name"));
		assertEquals(4, t.length());
		assertArray((LuaTable) t.get(4), new Object[] { n(120), n(14400), n(55), n(55), "named", n(3) });
	}

	@Test
	public void closuresAndVarargs() {
		LuaTable t = (LuaTable) run("closures", null, null, null);
		assertArray(t, new Object[] { n(2), n(2), n(40), n(1), n(3), n(3), n(0), n(3) });
	}

	@Test
	public void nativesAndCallsBackIntoScripts() {
		GameFunctions.registerFunctions(engine);
		engine.getGlobals().put("host", new NativeCall() {
			public int call(CallFrame frame, int argCount) {
				// Passes the native's first local to the script function "twice" and returns
				// push's result as the native's result count.
				return frame.push(engine.call(engine.getGlobals().get("twice"), frame.getLocal(0), null, null));
			}
		});
		assertArray((LuaTable) run("calls", null, null, null), new Object[] { n(240), n(320), n(43) });
	}

	@Test
	public void errorsAreWrappedAndBadChunksRefused() {
		run("errors", null, null, null);
		try {
			engine.call(engine.getGlobals().get("fail"), new LuaTableImpl(), null, null);
			fail();
		} catch (WrappedException e) {
			// The message must end with the chunk name and line, as in "errors.lua:2: ...".
			assertTrue(e.getMessage(), e.getMessage().endsWith("errors.lua:2: attempt to index a nil value"));
		}
		try {
			engine.call(engine.getGlobals().get("undefined"), null, null, null);
			fail();
		} catch (WrappedException e) {
			assertTrue(e.getMessage().indexOf("attempt to call a nil value") >= 0);
		}
		assertEquals(n(5), engine.call(engine.getGlobals().get("ok"), n(5), null, null));
		try {
			// A chunk with a header the engine refuses must throw rather than load.
			ScriptEngine.loadChunk("badheader.luac", engine.getGlobals());
			fail();
		} catch (WrappedException e) {
			assertTrue(e.getMessage().indexOf("bad header") >= 0);
		}
	}
}
