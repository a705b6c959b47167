package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 8: winning level 1 shows the victory results; OK saves the progress and goes back to the
 * map, where level 2 is now open, selected, announced, and can be entered.
 */
public class LevelEndTest {
	@Test
	public void aWonLevelShowsItsResultsSavesAndOpensTheNextLevelOnTheMap() {
		LevelPlay.newGameInLevel1();
		LevelPlay.playToEnd();
		String results = Phone.screenText();
		assertTrue(results, results.contains("Victory!"));
		assertTrue(results, results.contains("Soldiers defeated: 3"));

		Phone.press(Phone.FIRE);
		Phone.waitForScreen(MapScreen.class);
		final Player[] saved = new Player[1];
		Phone.onFrameThread(new Runnable() {
			public void run() {
				// The save is loaded into a fresh player, so the check reads what was stored, not
				// the live player.
				saved[0] = new Player(7);
				GameManager.loadGame(saved[0]);
			}
		});
		assertTrue(saved[0].hasUnlockBit(21)); // level 2's map is in the save
		LevelPlay.waitForText("Level 2 is open.");
		Phone.press(Phone.FIRE); // puts the tip away
		assertTrue(Phone.screenText().contains("The Valley"));
		// DOWN and UP step through the open levels on the map.
		Phone.press(Phone.DOWN); // the previous open level
		assertTrue(Phone.screenText().contains("The Outpost"));
		Phone.press(Phone.UP); // the next one
		assertTrue(Phone.screenText().contains("The Valley"));

		Phone.press(Phone.FIRE);
		Phone.waitForScreen(Level.class);
		LevelPlay.waitForText("Vehicles are coming through the valley.");
	}
}
