package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * An actor's death in a running level: a soldier killed just as its scripted walk ends still dies
 * (its commands no longer move it on), goes back to the pool refilled, counts as the player's kill,
 * and its drop falls to the ground where the player walks over and picks it up.
 */
public class ActorDeathTest {
	@Test
	public void aKilledSoldierLeavesPlayForThePoolAndItsDropIsPickedUp() {
		LevelPlay.newGameInLevel1();
		final Player player = GameManager.getInstance().getPlayer();
		final Actor soldier = LevelPlay.enemy();
		soldier.setDrop(1, 100); // as createActor { drop = 1, drop_prob = 100 } gives it
		final boolean[] hit = new boolean[1];
		// The check runs on the frame thread before each frame, so the kill lands between frames
		// at the exact moment the walk ends.
		for (int i = 0; i < 100 && !hit[0]; i++) {
			Phone.onFrameThread(new Runnable() {
				public void run() {
					if (soldier.getState() == 3 && soldier.isFinished()) { // its next command starts
						Actor.applyDamage(soldier, soldier.getHp());
						hit[0] = true;
					}
				}
			});
			Phone.frames(1);
		}
		assertTrue(hit[0]);
		// Two frames give the death time to play out before the pool and the kill count are
		// checked.
		Phone.frames(2);
		assertEquals(0, soldier.getState());
		assertTrue(soldier.isAvailable());
		assertEquals(soldier.getMaxHp(), soldier.getHp());
		assertEquals(1, player.countItems(0, 0));

		int lives = player.getLives();
		// Walks toward the soldier for up to 40 frames, stopping once the pickup changes the
		// lives.
		for (int i = 0; i < 40 && player.getLives() == lives; i++) {
			Phone.hold(player.getX() < soldier.getX() ? '3' : '1', 1);
		}
		assertEquals(lives + 1, player.getLives());
		assertEquals(50, player.findMenuItem(11).getAmmo()); // the machine gun ammo it was
	}
}
