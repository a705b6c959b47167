package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 19: progress is kept across starts. New game writes the save record "TM_firegame"; after level
 * 1 is won and its results are confirmed, a player created afresh as at start-up (the createPlayer
 * script) gets, by loading the record as Continue does, the open level 2, the score, the honour,
 * the finished task and the kills.
 */
public class ProgressTest {
	@Test
	public void aFreshPlayerLoadsTheProgressOfTheWonLevel() {
		Phone.toMainMenu();
		// The in-memory record store starts empty in this class's JVM.
		assertFalse(GameManager.hasSavedGame());
		Phone.press(Phone.FIRE); // New game
		Phone.waitForScreen(MapScreen.class);
		assertTrue(GameManager.hasSavedGame());
		LevelPlay.readDialogs();
		Phone.press(Phone.FIRE);
		Phone.waitForScreen(Level.class);
		LevelPlay.waitForText("Soldiers are attacking");
		LevelPlay.readDialogs();
		LevelPlay.playToEnd();
		// Fire confirms the results, and that is when the won level's progress is saved.
		Phone.press(Phone.FIRE);
		Phone.waitForScreen(MapScreen.class);

		final Player[] fresh = new Player[1];
		final boolean[] openBefore = new boolean[1];
		Phone.onFrameThread(new Runnable() {
			public void run() { // a new start: global.lua's createPlayer makes the player, Continue loads
				GameManager game = GameManager.getInstance();
				// Cleared first, so getPlayer afterwards gives the player createPlayer made, not
				// the one still in play.
				game.setPlayer(null);
				ScriptEngine vm = game.getScriptVm();
				vm.call((FunctionInstance) vm.getGlobals().get("createPlayer"), null, null, null);
				fresh[0] = game.getPlayer();
				// Read before loadGame: if the fresh player already had the bit, the check after
				// loading would prove nothing.
				openBefore[0] = fresh[0].hasUnlockBit(21);
				GameManager.loadGame(fresh[0]);
			}
		});
		assertFalse(openBefore[0]);
		assertTrue(fresh[0].hasUnlockBit(21));
		assertEquals(100, fresh[0].getScore());
		assertEquals(1, fresh[0].getBonusFlags()); // honour 70, "First victory"
		assertEquals(1, fresh[0].findSlot(0).getStatus()); // task 0 done
		assertEquals(3, fresh[0].countItems(0, -1)); // three soldiers
	}
}
