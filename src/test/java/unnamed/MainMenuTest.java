package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 2: the main menu's rows; up and down go round them, fire or a tap chooses, back asks to exit. */
public class MainMenuTest {
	@Test
	public void theMainMenuOpensTheChosenRow() {
		Phone.toMainMenu(); // a key on the title
		// The presses below count on this row order: Exit is one up from New game and wraps round,
		// and Sound is two down from New game.
		assertTrue(Phone.screenText().contains("New game\nContinue\nSound\nHelp\nAbout\nExit\n"));
		Phone.press(Phone.UP); // round to Exit
		Phone.press(Phone.FIRE);
		assertNotNull(Phone.find(ExitScreen.class)); // the exit question
		Phone.press(Phone.RIGHT_SOFT); // no
		assertNull(Phone.find(ExitScreen.class));

		Phone.press(Phone.DOWN); // round to New game, then down to Sound
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertNotNull(Phone.find(SoundScreen.class)); // the volume
		Phone.press(Phone.FIRE);
		assertNull(Phone.find(SoundScreen.class));

		// A point on the 240x320 screen where the Help row is drawn; moving the rows moves the tap
		// off it.
		Phone.tap(120, 178); // on "Help"
		assertNotNull(Phone.find(HelpScreen.class));
		Phone.press(Phone.RIGHT_SOFT);
		assertNull(Phone.find(HelpScreen.class));

		Phone.press(Phone.RIGHT_SOFT); // back: the exit question
		assertNotNull(Phone.find(ExitScreen.class));
	}
}
