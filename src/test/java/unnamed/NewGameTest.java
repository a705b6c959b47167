package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 3: New game opens the map with a fresh save; over a save it asks first and "no" keeps it. */
public class NewGameTest {
	@Test
	public void newGameOverASaveStartsOverOnlyAfterYes() throws Exception {
		Phone.toMainMenu();
		Phone.press(Phone.FIRE); // New game; no save yet, so no question
		Phone.waitForScreen(MapScreen.class);
		// New game saves at once, so a save exists before any level is won.
		assertTrue(GameManager.hasSavedGame());
		Phone.press(Phone.FIRE); // the commander's story dialog: the whole text, then closed
		Phone.press(Phone.FIRE);
		Phone.onFrameThread(() -> { // progress saved, as the results of a won level save it
			GameManager.getInstance().getPlayer().setScore(500);
			GameManager.getInstance().saveGame();
		});
		Phone.pauseToMainMenu();

		Phone.press(Phone.FIRE); // New game: the question
		Phone.frames(10); // it slides in
		assertTrue(Phone.screenText().contains("A saved game exists."));
		Phone.press(Phone.RIGHT_SOFT); // no
		// "No" closes the question and stays on the main menu, and the saved score of 500 is kept.
		assertNull(Phone.find(MessageBox.class));
		assertNull(Phone.find(MapScreen.class));
		assertEquals(500, Phone.savedScore());

		Phone.press(Phone.FIRE);
		Phone.press(Phone.LEFT_SOFT); // yes
		assertNotNull(Phone.waitForScreen(MapScreen.class));
		assertEquals(0, GameManager.getInstance().getPlayer().getScore());
		// "Yes" starts over with a fresh save written over the old one.
		assertEquals(0, Phone.savedScore());
	}
}
