package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/**
 * Job 6: entering a level shows the loading bar, then the level its script builds: the player at
 * full health, the first wave of soldiers, the wave window, the rain and the opening dialog.
 */
public class LevelLoadTest {
	@Test
	public void theLoadingBarGivesWayToTheLevelItsScriptBuilds() {
		Phone.toMainMenu();
		Phone.press(Phone.FIRE); // New game
		Phone.waitForScreen(MapScreen.class);
		LevelPlay.readDialogs();
		Phone.press(Phone.FIRE);
		assertNotNull(Phone.waitForScreen(LoadingBar.class));

		Phone.waitForScreen(Level.class);
		// Once the level is in the scene tree, the loading bar must already have left it.
		assertNull(Phone.find(LoadingBar.class));
		assertEquals(GameManager.STATE_RUNNING_GAME, GameManager.getInstance().getState());
		assertNotNull(Phone.find(RainEffect.class));
		LevelPlay.waitForText("Soldiers are attacking the outpost.");
		assertTrue(Phone.screenText().contains("Wave 1 of 2"));

		Player player = GameManager.getInstance().getPlayer();
		assertEquals(120, player.getX());
		assertEquals(290, player.getY());
		assertEquals(player.getMaxHp(), player.getHp());
		int soldiers = 0;
		Vector inPlay = LevelPlay.inPlay();
		for (int i = 0; i < inPlay.size(); i++) {
			Actor node = (Actor) inPlay.elementAt(i);
			// Only nodes in play are counted, so soldiers in the pool (state 0) don't add to the
			// three; the player is checked apart below.
			soldiers += node.getType() == 0 ? 1 : 0;
		}
		assertEquals(3, soldiers);
		assertTrue(inPlay.contains(player));
	}
}
