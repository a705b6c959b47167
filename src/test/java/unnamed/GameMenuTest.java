package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** Jobs 9, 10, 12 and 13: the game menu's tabs, opened with the left soft key on the map. */
public class GameMenuTest {
	private Player player;

	/** A new game on the map, and the game menu just opened there (it opens on the shop). */
	@Before
	public void openTheGameMenuOnTheMap() {
		// A map left open by an earlier test is reused. Otherwise a new game is started.
		if (Phone.find(MapScreen.class) == null) {
			Phone.toMainMenu();
			Phone.press(Phone.FIRE); // New game
			Phone.waitForScreen(MapScreen.class);
		}
		while (Phone.find(ScrollDialog.class) != null) {
			Phone.press(Phone.FIRE);
		}
		// Closes a game menu left open, so each test starts on its shop tab.
		while (Phone.find(GameMenuScreen.class) != null) {
			Phone.press(Phone.RIGHT_SOFT);
		}
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitForScreen(GameMenuScreen.class);
		player = GameManager.getInstance().getPlayer();
	}

	/** The text on screen once a message box has slid in. */
	private static String textAfterMessage() {
		Phone.frames(8);
		return Phone.screenText();
	}

	@Test
	public void job9ShopBuysWithScoreAndTurnsDownAShortScore() {
		// The first buy of 20 leaves 10. The second buy costs more than the 10 left, so it is
		// refused and neither score nor ammo changes.
		player.setScore(30);
		Weapon machineGun = player.findMenuItem(11);
		int ammo = machineGun.getAmmo();
		Phone.press(Phone.FIRE); // the first row: machine gun ammo, 50 rounds for 20
		assertTrue(textAfterMessage().contains("Bought."));
		assertEquals(10, player.getScore());
		assertEquals(ammo + 50, machineGun.getAmmo());
		Phone.press(Phone.FIRE); // closes the message
		assertTrue(Phone.screenText().contains("Score: 10"));
		Phone.press(Phone.FIRE); // again, with 10 left
		assertTrue(textAfterMessage().contains("Not enough score to buy this."));
		assertEquals(10, player.getScore());
		assertEquals(ammo + 50, machineGun.getAmmo());
	}

	@Test
	public void job10WeaponsTabEquipsABoughtWeapon() {
		// 50 is exactly the machine gun's price, so the buy succeeds with nothing left.
		player.setScore(50);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE); // the third row: the machine gun, for 50
		Phone.press(Phone.FIRE); // closes the message
		Phone.press(Phone.RIGHT); // the weapons tab: rifle, machine gun, ...
		// The machine gun is the second row of the weapons tab.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertTrue(textAfterMessage().contains("Weapon equipped."));
		assertSame(player.findMenuItem(11), player.getCurrentItem());
	}

	/** Confirm (here a tap on the left soft-key corner) on an empty shop or weapons list does nothing. */
	@Test
	public void confirmOnAnEmptyShopOrWeaponsListDoesNothing() {
		LuaTable globals = GameManager.getInstance().getScriptVm().getGlobals();
		Object shop = globals.get("GAME_SHOP");
		// A copy of the items, so the finally block can put them back for later tests.
		Vector towers = (Vector) player.getMenuItems().clone();
		try {
			// The shop is only read when the game menu opens again, so the menu is closed and
			// reopened next.
			globals.put("GAME_SHOP", null); // no shop table, which leaves the shop empty
			Phone.press(Phone.RIGHT_SOFT);
			Phone.press(Phone.LEFT_SOFT); // the game menu again, its shop read anew
			Phone.tap(1, 319);
			player.getMenuItems().removeAllElements(); // a player who owns no weapons
			Phone.press(Phone.RIGHT); // the weapons tab
			Phone.tap(1, 319);
			Phone.press(Phone.DOWN);
			Phone.tap(1, 319);
			assertNull(Phone.find(MessageBox.class));
		} finally {
			globals.put("GAME_SHOP", shop);
			player.getMenuItems().addAll(towers);
		}
	}

	@Test
	public void job12HonoursTabShowsWhichHonoursAreEarned() {
		Phone.press(Phone.LEFT);
		Phone.press(Phone.LEFT); // the honours tab
		assertTrue(Phone.screenText().contains("First victory    Not yet"));
		// Grants the honour directly, without winning the level.
		Item.fromId(70).apply(player, false); // the honour that winning level 1 awards
		String text = Phone.screenText();
		assertTrue(text, text.contains("First victory    Earned"));
		assertTrue(text, text.contains("Veteran    Not yet"));
	}

	@Test
	public void job13StatusTabShowsThePlayersNumbers() {
		// A score of 120 still shows the rank Private.
		player.setScore(120);
		Phone.press(Phone.LEFT); // the status tab
		String text = Phone.screenText();
		assertTrue(text, text.contains("Score: 120"));
		assertTrue(text, text.contains("Rank: Private"));
	}
}
