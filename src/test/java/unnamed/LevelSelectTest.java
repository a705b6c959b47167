package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 5: the level-select map tells the story, keeps the selection on the open levels and enters
 * the chosen one.
 */
public class LevelSelectTest {
	@Test
	public void theMapTellsTheStoryKeepsToOpenLevelsAndEntersTheChosenOne() {
		Phone.toMainMenu();
		Phone.press(Phone.FIRE); // New game
		Phone.waitForScreen(MapScreen.class);
		assertTrue(Phone.screenText().contains("Enemies are closing in."));
		LevelPlay.readDialogs();
		assertTrue(Phone.screenText().contains("The Outpost"));

		Phone.press(Phone.UP); // the next open level: level 2 is still closed
		Phone.press(Phone.DOWN); // the previous one
		String map = Phone.screenText();
		assertTrue(map.contains("The Outpost"));
		// Level 2's name never shows, so the selection stayed on level 1 through both moves.
		assertFalse(map.contains("The Valley"));

		Phone.press(Phone.FIRE);
		// Fire on the map enters the selected level through the loading bar.
		assertNotNull(Phone.waitForScreen(LoadingBar.class));
		Phone.waitForScreen(Level.class);
		LevelPlay.waitForText("Soldiers are attacking the outpost.");
	}
}
