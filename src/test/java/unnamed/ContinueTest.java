package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 4: Continue without a save says so; with one it restores the saved player on the map. */
public class ContinueTest {
	@Test
	public void continueRestoresTheSavedGameOrSaysThereIsNone() {
		Phone.toMainMenu();
		// DOWN from the first row, New game, selects Continue.
		Phone.press(Phone.DOWN); // Continue, before any save
		Phone.press(Phone.FIRE);
		Phone.frames(10); // the message slides in
		assertTrue(Phone.screenText().contains("There is no saved game."));
		Phone.press(Phone.FIRE); // any key closes it
		assertNull(Phone.find(MessageBox.class));
		assertNull(Phone.find(MapScreen.class));

		Phone.press(Phone.UP); // New game
		Phone.press(Phone.FIRE);
		Phone.waitForScreen(MapScreen.class);
		Phone.press(Phone.FIRE); // the commander's story dialog: the whole text, then closed
		Phone.press(Phone.FIRE);
		// The save holds 500 and the live score 777, so only a real restore can bring back 500.
		Phone.onFrameThread(() -> { // 500 points saved, 277 more earned since
			GameManager.getInstance().getPlayer().setScore(500);
			GameManager.getInstance().saveGame();
			GameManager.getInstance().getPlayer().setScore(777);
		});
		Phone.pauseToMainMenu();

		Phone.press(Phone.DOWN); // Continue
		Phone.press(Phone.FIRE);
		Phone.waitForScreen(MapScreen.class);
		// The player from the save, not the one in play, is on the map.
		assertEquals(500, GameManager.getInstance().getPlayer().getScore());
	}
}
