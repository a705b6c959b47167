package unnamed;

import java.util.Vector;

/**
 * Test helper for the level jobs: the way from the start into level 1, and a player who plays a
 * level with the phone's keys (the rifle fires at the pointer by itself; the arrow keys move the
 * pointer onto the enemies).
 */
final class LevelPlay {
	/** New game, the map's story read, level 1 entered and its opening dialog read. */
	static Level newGameInLevel1() {
		Phone.toMainMenu();
		Phone.press(Phone.FIRE);
		Phone.waitForScreen(MapScreen.class);
		readDialogs();
		Phone.press(Phone.FIRE);
		Level level = Phone.waitForScreen(Level.class);
		// The level is in the tree before its dialog appears, so reading dialogs at once could
		// find none and return.
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return Phone.find(ScrollDialog.class) != null;
			}
		});
		readDialogs();
		return level;
	}

	/** Pages through the story dialogs on screen with OK. */
	static void readDialogs() {
		// At most 20 presses, so a dialog that never closes can't hang the test; the caller then
		// still sees it open.
		for (int i = 0; i < 20 && Phone.find(ScrollDialog.class) != null; i++) {
			Phone.press(Phone.FIRE);
		}
	}

	/** Waits until the text is on screen (notices blink, dialogs and boxes slide in). */
	static void waitForText(final String text) {
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return Phone.screenText().indexOf(text) >= 0;
			}
		});
	}

	/** The nodes of the running level in play (state not 0), read between two frames. */
	static Vector inPlay() {
		final Vector found = new Vector();
		// Walked on the frame thread, so no frame changes the list while it is read.
		Phone.onFrameThread(new Runnable() {
			public void run() {
				Level level = GameManager.getInstance().getTask();
				// With no level running, the vector stays empty.
				for (int i = 0; level != null && i < level.getNodes().size(); i++) {
					Actor node = (Actor) level.getNodes().elementAt(i);
					if (node.getState() != 0) {
						found.addElement(node);
					}
				}
			}
		});
		return found;
	}

	/** The first enemy (soldier, bunker, vehicle or plane) in play with hit points left, or null. */
	static Actor enemy() {
		Vector nodes = inPlay();
		for (int i = 0; i < nodes.size(); i++) {
			Actor node = (Actor) nodes.elementAt(i);
			int type = node.getType();
			if ((type == 0 || type == 1 || type == 3 || type == 4) && node.getHp() > 0) {
				return node;
			}
		}
		return null;
	}

	/**
	 * An actor made as a level script's enemy() makes it (on the frame thread): game.createActor
	 * with the given keys and values and the level's animation.
	 */
	static Actor createActor(Object... keysAndValues) {
		ScriptEngine vm = GameManager.getInstance().getScriptVm();
		LuaTable t = new LuaTableImpl();
		// A later "animation" key in keysAndValues overrides the level's ANIM.
		t.put("animation", vm.getGlobals().get("ANIM"));
		// Keys and values alternate; an odd count throws on the last key.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			Object value = keysAndValues[i + 1];
			// Integers go to the script as Long; other values go in unchanged.
			t.put(keysAndValues[i], value instanceof Integer ? new Long(((Integer) value).intValue()) : value);
		}
		return (Actor) vm.call(((LuaTable) vm.getGlobals().get("game")).get("createActor"), t, null, null);
	}

	/** One step of the pointer towards the middle of the actor's body: across first, then up or down. */
	static void aimAt(Actor actor) {
		int[] box = actor.getBounds();
		// No bounds: no aim this step, but a frame still passes so callers move on.
		if (box == null) {
			Phone.frames(1);
			return;
		}
		int dx = (box[0] + box[2]) / 2 - Pointer.getInstance().getX();
		int dy = (box[1] + box[3]) / 2 - Pointer.getInstance().getY();
		// The 8-pixel dead zone keeps the pointer from stepping to and fro over the middle. A box
		// from 100 to 140 across has its middle at 120; with the pointer at 110, dx is 10, so one
		// step right.
		if (Math.abs(dx) > 8) {
			Phone.hold(dx > 0 ? Phone.RIGHT : Phone.LEFT, 1);
		} else if (Math.abs(dy) > 8) {
			Phone.hold(dy > 0 ? Phone.DOWN : Phone.UP, 1);
		} else {
			Phone.frames(1);
		}
	}

	/** One step of play: aims at the first enemy. False once the level is over and its results show. */
	static boolean step() {
		if (Phone.find(ResultScreen.class) != null) {
			return false;
		}
		Actor enemy = enemy();
		if (enemy != null) {
			aimAt(enemy);
		} else {
			Phone.frames(1);
		}
		return true;
	}

	/** Plays until the level ends and returns its results screen. */
	static ResultScreen playToEnd() {
		// Capped at 2000 steps; after that, waitForScreen still waits up to Phone.TIMEOUT for the
		// results.
		for (int i = 0; i < 2000 && step(); i++) {
		}
		return Phone.waitForScreen(ResultScreen.class);
	}

	private LevelPlay() {
	}
}
