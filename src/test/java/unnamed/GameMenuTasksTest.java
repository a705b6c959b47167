/*
 * Checks that the game menu's tasks tab shows nothing from level 1 on a fresh map, then lists the
 * task and its text once level 1 has loaded.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 11: the game menu's tasks tab lists the task that level 1 sets (game.setTask). */
public class GameMenuTasksTest {
	@Test
	public void tasksTabListsTheTaskLevelOneSets() {
		Phone.toMainMenu();
		Phone.press(Phone.FIRE); // New game
		Phone.waitForScreen(MapScreen.class);
		// Presses FIRE until no dialog is left, since the number of presses the dialogs take is
		// not fixed.
		while (Phone.find(ScrollDialog.class) != null) {
			Phone.press(Phone.FIRE); // the commander's word
		}
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitForScreen(GameMenuScreen.class);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.RIGHT); // the tasks tab
		// The task must be absent here, so the later checks prove that entering the level set it.
		assertFalse(Phone.screenText().contains("Hold the outpost"));
		// The right soft key closes the game menu, back to the map where FIRE enters level 1.
		Phone.press(Phone.RIGHT_SOFT);
		Phone.press(Phone.FIRE); // level 1
		Phone.waitForScreen(Level.class);
		// The level screen appears before its loading bar ends, so keys wait for the bar to go.
		Phone.waitFor(() -> Phone.find(LoadingBar.class) == null);
		while (Phone.find(ScrollDialog.class) != null) {
			Phone.press(Phone.FIRE);
		}
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitForScreen(GameMenuScreen.class);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.RIGHT);
		String text = Phone.screenText();
		assertTrue(text, text.contains("Hold the outpost"));
		assertTrue(text, text.contains("Defeat every enemy wave in level 1."));
	}
}
