package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 15: the Sound row's volume screen turns the music up (on) and down (off) in steps of 20. */
public class SoundTest {
	@Test
	public void rightTurnsTheMusicUpAndOnLeftDownAndOff() {
		Phone.toMainMenu(); // the start-up sound question answered "no"
		GameManager game = GameManager.getInstance();
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE); // Sound
		assertTrue(Phone.screenText().contains("Volume\n"));
		// Volume starts at 0 after the "no" answer, so one step right gives 20 and turns the music
		// on.
		Phone.press(Phone.RIGHT);
		assertEquals(20, game.getSoundPlayer().getVolume());
		assertTrue(game.isMusicOn()); // the music flag: on
		// Five more steps would reach 120; the volume stops at 100.
		for (int i = 0; i < 5; i++) {
			Phone.press(Phone.RIGHT);
		}
		assertEquals(100, game.getSoundPlayer().getVolume()); // the most
		for (int i = 0; i < 4; i++) {
			Phone.press(Phone.LEFT);
		}
		assertEquals(20, game.getSoundPlayer().getVolume());
		assertTrue(game.isMusicOn());
		// This step goes from 20 to 0 and turns the music off.
		Phone.press(Phone.LEFT);
		Phone.press(Phone.LEFT); // already silent: stays at 0
		assertEquals(0, game.getSoundPlayer().getVolume());
		assertFalse(game.isMusicOn());
		// FIRE closes the volume screen and returns to the main menu.
		Phone.press(Phone.FIRE);
		assertNull(Phone.find(SoundScreen.class));
		assertTrue(Phone.screenText().contains("New game\n"));
	}
}
