package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import org.junit.Test;

/**
 * Job 7: playing level 2, where every kind of actor takes part: the player moves, aims, fires and
 * switches weapons; soldiers, vehicles and the plane move and fire, the bunker smokes, shots, blasts,
 * debris and smoke fly, the enemies are hit and die; the script's waves, dialog, tip, window, snow
 * and the screen shake of the falling plane show.
 */
public class PlayLevelTest {
	@Test
	public void everyKindOfActorActsWhileThePlayerMovesAimsAndFires() {
		Phone.toMainMenu();
		Phone.press(Phone.FIRE); // New game
		Phone.waitForScreen(MapScreen.class);
		// level 2, started as the map's script starts it (game.enterGame(1)) once level 1 is won
		Phone.onFrameThread(new Runnable() {
			public void run() {
				GameManager.getInstance().startLevel(2);
			}
		});
		Phone.waitForScreen(Level.class);
		LevelPlay.waitForText("Vehicles are coming through the valley.");
		assertNotNull(Phone.find(SnowEffect.class));
		LevelPlay.readDialogs();

		Player player = GameManager.getInstance().getPlayer();
		Phone.hold('1', 2); // walk left
		// The test takes 120 as the player's start x; two frames of walking left must bring it
		// below that.
		assertTrue(player.getX() < 120);
		Phone.press('9'); // the next weapon: the rifle is the only one
		LevelPlay.waitForText("Rifle");

		Set<Integer> typesInPlay = new TreeSet<Integer>();
		int lowestHp = player.getHp();
		String tip = "";
		boolean shaken = false;
		// Unlike playToEnd, this loop has no step cap; it runs until step finds the results
		// screen.
		while (LevelPlay.step()) {
			Vector inPlay = LevelPlay.inPlay();
			for (int i = 0; i < inPlay.size(); i++) {
				// A set, so each type is recorded once, however many steps it stays in play.
				typesInPlay.add((int) ((Actor) inPlay.elementAt(i)).getType());
			}
			lowestHp = Math.min(lowestHp, player.getHp());
			// Checked at every step, so a shake that ends long before the level does is still
			// caught.
			shaken |= Phone.find(ScreenShake.class) != null;
			if (Phone.find(MessageBox.class) != null) {
				Phone.frames(8); // read it before the next key closes it
				tip += Phone.screenText();
			}
		}
		// TreeSet keeps the types sorted, so the string compares in order: every type from 0 to 7
		// was in play at some step.
		assertEquals("[0, 1, 2, 3, 4, 5, 6, 7]", typesInPlay.toString());
		assertTrue(lowestHp < player.getMaxHp());
		assertTrue(tip, tip.contains("Wave 2 of 2") && tip.contains("Well done!"));
		assertTrue(shaken);
		String results = Phone.screenText();
		assertTrue(results, results.contains("Victory!"));
		assertTrue(results, results.contains("Soldiers defeated: 2"));
		assertTrue(results, results.contains("Aircraft shot down: 1"));
		assertTrue(results, results.contains("Vehicles destroyed: 3"));
		assertTrue(results, results.contains("Bunkers destroyed: 1"));
	}
}
