package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** Job 18: when the phone pauses the MIDlet the pause screen shows; "Continue" runs the resume bar. */
public class InterruptionTest {
	@Test
	public void aPauseShowsThePauseScreenUntilContinueAndTheResumeBar() throws Exception {
		Phone.toMainMenu();
		MIDletAccess phone = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet());
		// The pauses run on the frame thread, as a pause from the phone would.
		Phone.onFrameThread(phone::pauseApp); // a call comes in
		Phone.onFrameThread(phone::pauseApp); // and another: still one pause screen
		phone.startApp(); // the calls end
		assertTrue(Phone.screenText().contains("Paused\nContinue\n"));
		// The pause screen takes the keys, so the menu under it must not start a game.
		Phone.press(Phone.FIRE); // the menu under it gets no keys
		assertNull(Phone.find(MapScreen.class));
		assertNull(Phone.find(LoadingBar.class));

		Phone.press(Phone.RIGHT_SOFT); // "Continue"
		Phone.waitForScreen(LoadingBar.class);
		// The resume bar runs for 50 frames, then removes itself together with the pause screen.
		Phone.waitFor(() -> Phone.find(LoadingBar.class) == null); // 50 frames
		assertNull(Phone.find(PauseScreen.class));
		// This only opens the exit question if the main menu has the keys again.
		Phone.press(Phone.RIGHT_SOFT); // the main menu has the keys again: back asks to exit
		assertNotNull(Phone.find(ExitScreen.class));
	}
}
