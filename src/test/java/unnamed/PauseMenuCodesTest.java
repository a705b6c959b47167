package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 14, the pause menu's `#` codes: *#07# full health, *#08# 10000 points, *#09# save. */
public class PauseMenuCodesTest {
	@Test
	public void theCodesWorkInThePauseMenuOnly() throws Exception {
		Phone.toMainMenu();
		type("*#08#"); // the main menu knows no codes; its '8' moves down to Continue
		// The keys reached the menu as moves, so the score is still 0.
		assertEquals(0, GameManager.getInstance().getPlayer().getScore());
		Phone.press(Phone.UP); // New game
		Phone.press(Phone.FIRE);
		Phone.waitForScreen(MapScreen.class);
		Phone.press(Phone.FIRE); // the commander's story dialog: the whole text, then closed
		Phone.press(Phone.FIRE);
		Player player = GameManager.getInstance().getPlayer();
		assertEquals(0, player.getScore());

		// Right soft opens the pause menu over the map, where the codes are read.
		Phone.press(Phone.RIGHT_SOFT);
		type("*#06#"); // no such code
		assertEquals(0, player.getScore());
		assertEquals(100, player.getHp());
		type("*#08#");
		assertEquals(10000, player.getScore());
		// *#08# changes only the score in play; the save is written by *#09#.
		assertEquals(0, Phone.savedScore());
		type("*#09#");
		assertEquals(10000, Phone.savedScore());
		type("*#07#");
		assertEquals(10000, player.getHp());
	}

	private static void type(String keys) {
		for (int i = 0; i < keys.length(); i++) {
			Phone.press(keys.charAt(i)); // a key's code is its character
		}
	}
}
