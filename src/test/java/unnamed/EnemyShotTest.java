package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/**
 * Enemy fire in a running level: a soldier's shot flies down to the player and its blast takes hit
 * points; at low health the warning shows; the last hits kill the player, and the level is lost:
 * the defeat results, then the map with level 2 still closed.
 */
public class EnemyShotTest {
	@Test
	public void soldiersShotsWearThePlayerDownUntilTheLevelIsLost() {
		LevelPlay.newGameInLevel1();
		final Player player = GameManager.getInstance().getPlayer();
		int full = player.getHp();
		Actor shot = null;
		// Waits up to 200 frames for a type 2 node. In a frame with several, the last one in the
		// list is taken.
		for (int i = 0; i < 200 && shot == null; i++) {
			Phone.frames(1);
			Vector inPlay = LevelPlay.inPlay();
			for (int j = 0; j < inPlay.size(); j++) {
				Actor node = (Actor) inPlay.elementAt(j);
				shot = node.getType() == 2 ? node : shot;
			}
		}
		// The shot aims 16 pixels above the player's y.
		assertEquals(player.getY() - 16, shot.targetY); // aimed at the player
		final Actor landing = shot;
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				// State 0 means the shot has landed and left play.
				return landing.getState() == 0;
			}
		});
		Phone.frames(1); // its blast hits in the frame it lands
		assertTrue(player.getHp() < full);

		// Set on the frame thread so the game loop does not race the change.
		Phone.onFrameThread(new Runnable() {
			public void run() {
				player.setHp(2); // as if worn down to 2
			}
		});
		LevelPlay.waitForText("Warning: health low!");
		// The next hits from the soldiers finish the 2 hit points.
		Phone.waitForScreen(ResultScreen.class);
		assertTrue(Phone.screenText().contains("Defeat"));
		Phone.press(Phone.FIRE);
		Phone.waitForScreen(MapScreen.class);
		// With level 2 still closed, the map stays on the Outpost.
		Phone.press(Phone.UP);
		String map = Phone.screenText();
		assertTrue(map.contains("The Outpost"));
		assertFalse(map.contains("The Valley"));
		assertFalse(map.contains("Level 2 is open"));
	}
}
