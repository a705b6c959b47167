package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 16: the About and Help rows open their pages over the menu; "Back" (tap or key) closes them. */
public class HelpAboutTest {
	@Test
	public void aboutAndHelpPagesOpenAndClose() {
		Phone.toMainMenu();
		Phone.press(Phone.UP); // round to Exit, then up to About
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		String about = Phone.screenText();
		assertTrue(about.contains("About\n"));
		assertTrue(about.contains("A MIDP 2.0 phone game."));
		assertFalse(about.contains("New game")); // the page covers the menu
		// The lower right corner holds "Back".
		Phone.tap(230, 310); // "Back"
		assertNull(Phone.find(HelpScreen.class));

		Phone.press(Phone.UP); // Help
		Phone.press(Phone.FIRE);
		String help = Phone.screenText();
		assertTrue(help.contains("Help\n"));
		assertTrue(help.contains("Right soft key: the pause menu."));
		// The right soft key closes the page just as the tap does.
		Phone.press(Phone.RIGHT_SOFT); // back
		assertNull(Phone.find(HelpScreen.class));
		assertTrue(Phone.screenText().contains("New game\n"));
	}
}
