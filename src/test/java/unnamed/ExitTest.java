package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 17: Exit in the pause menu asks first; "yes" saves the progress and ends the MIDlet. */
public class ExitTest {
	@Test
	public void exitSavesTheProgressAndEndsTheMidlet() throws Exception {
		Phone.toMainMenu();
		Phone.press(Phone.FIRE); // New game
		Phone.waitForScreen(MapScreen.class);
		Phone.press(Phone.FIRE); // the commander's story dialog: the whole text, then closed
		Phone.press(Phone.FIRE);
		Phone.onFrameThread(() -> GameManager.getInstance().getPlayer().setScore(1234)); // earned since the last save
		Phone.press(Phone.RIGHT_SOFT); // the pause menu
		// UP from the first row wraps round to Exit.
		Phone.press(Phone.UP); // round to its last row, Exit
		Phone.press(Phone.FIRE);
		Phone.frames(10); // the question slides in
		assertTrue(Phone.screenText().contains("Save and quit the game?\nYes\nNo\n"));
		// This point lies on the "No" button of the question.
		Phone.tap(220, 150); // "No": back in the pause menu
		assertNull(Phone.find(ExitScreen.class));
		assertNotNull(Phone.find(SystemMenuScreen.class));

		MIDlet game = MIDletBridge.getCurrentMIDlet();
		Phone.press(Phone.FIRE);
		// The keys go straight to the screen, because the helpers that step frames cannot run
		// after the MIDlet has ended.
		GameScreen screen = Phone.start();
		screen.keyPressed(Phone.LEFT_SOFT); // yes (no frame follows once the MIDlet has ended)
		screen.keyReleased(Phone.LEFT_SOFT);
		Phone.waitFor(() -> MIDletBridge.getMIDletContext(game) == null); // destroyed
		// The save holds the score earned after the last save, so the exit did save.
		assertEquals(1234, Phone.savedScore());
	}
}
