package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/**
 * Job 14: the right soft key in a level opens the pause menu, which stops the level; Resume lets
 * it run on, Sound and Help open their screens over it, Main menu asks and then leaves the level.
 */
public class PauseMenuTest {
	@Test
	public void thePauseMenuStopsTheLevelAndLeadsToItsRows() {
		Phone.toMainMenu();
		Phone.press(Phone.FIRE); // New game
		Phone.waitForScreen(MapScreen.class);
		for (int i = 0; i < 3; i++) {
			Phone.press(Phone.FIRE); // the story dialog (two presses), then level 1
		}
		Phone.waitForScreen(Level.class);
		for (int i = 0; i < 4; i++) {
			Phone.press(Phone.FIRE); // the level's story dialog: two pages
		}
		// Taken after the dialogs close; waitFor times out if no soldier ever moves.
		int x = soldiersX();
		Phone.waitFor(() -> soldiersX() != x); // the soldiers walk

		Phone.press(Phone.RIGHT_SOFT);
		assertTrue(Phone.screenText().contains("Resume\nSound\nHelp\nMain menu\nExit\n"));
		int paused = soldiersX();
		Phone.frames(20);
		// Twenty frames with the pause menu open must leave every soldier where it was.
		assertEquals(paused, soldiersX());
		Phone.press(Phone.FIRE); // Resume
		assertNull(Phone.find(SystemMenuScreen.class));
		Phone.waitFor(() -> soldiersX() != paused);

		Phone.press(Phone.RIGHT_SOFT);
		Phone.press(Phone.DOWN); // Sound
		Phone.press(Phone.FIRE);
		assertNotNull(Phone.find(SoundScreen.class));
		Phone.press(Phone.FIRE);
		Phone.press(Phone.DOWN); // Help
		Phone.press(Phone.FIRE);
		assertNotNull(Phone.find(HelpScreen.class));
		Phone.press(Phone.RIGHT_SOFT); // closes Help
		Phone.press(Phone.RIGHT_SOFT); // back, like Resume, closes the pause menu
		assertNull(Phone.find(SystemMenuScreen.class));
		Phone.press(Phone.RIGHT_SOFT);
		Phone.press(Phone.UP); // round to Exit, then up to Main menu: "no" stays, "yes" leaves the level
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		// "No" returns to the pause menu with the level still under it, and the cursor stays on
		// Main menu for the next fire.
		Phone.press(Phone.RIGHT_SOFT);
		assertNotNull(Phone.find(Level.class));
		Phone.press(Phone.FIRE);
		Phone.press(Phone.LEFT_SOFT);
		assertNull(Phone.find(Level.class));
		assertTrue(Phone.screenText().contains("New game\n"));
	}

	/** The sum of the x positions of the soldiers (actor type 0) on the level. */
	private static int soldiersX() {
		// Read off the frame thread. The checks on it are made while the level is paused or inside
		// waitFor, which tries again.
		Vector nodes = GameManager.getInstance().getTask().getNodes();
		int sum = 0;
		for (int i = 0; i < nodes.size(); i++) {
			Actor actor = (Actor) nodes.elementAt(i);
			// Other types add 0, so the sum moves only when a soldier moves; soldiers in the pool
			// count too.
			sum += actor.getType() == 0 ? actor.getX() : 0;
		}
		return sum;
	}
}
