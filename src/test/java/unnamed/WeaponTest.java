package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/**
 * The player's weapons fire at the pointer: the rifle, firing by itself, hurts only the soldier
 * the pointer covers, and none that bunkers in front cover; weapons switch with 9, one without
 * ammo says so; the grenade fires only while OK is held and flies to the pointer, one grenade a
 * throw.
 */
public class WeaponTest {
	@Test
	public void weaponsFireAtThePointer() {
		LevelPlay.newGameInLevel1();
		final Player player = GameManager.getInstance().getPlayer();
		Vector soldiers = LevelPlay.inPlay();
		soldiers.removeElement(player); // left, middle and right
		Actor left = (Actor) soldiers.elementAt(0);
		Actor middle = (Actor) soldiers.elementAt(1);
		Actor right = (Actor) soldiers.elementAt(2);
		// Capped at 100 tries, so a miss fails the asserts below instead of hanging.
		for (int i = 0; i < 100 && middle.getState() != 0; i++) {
			LevelPlay.aimAt(middle);
		}
		assertEquals(0, middle.getState()); // shot down
		// Both neighbours keep their 3 hp, so only the covered soldier was hit.
		assertEquals(3, left.getHp());
		assertEquals(3, right.getHp());

		// Actors are created and checked on the frame thread, so the game loop cannot change them
		// midway.
		Phone.onFrameThread(new Runnable() {
			public void run() { // two bunkers in front of the left soldier, each covering a half
				Actor[] bunkers = new Actor[2];
				for (int i = 0; i < 2; i++) {
					// Offsets of -10 and +10 put one bunker over each half of the soldier, so
					// together they hide him completely.
					bunkers[i] = LevelPlay.createActor("actortype", 1, "subclass", 0,
							"x", left.getX() - 10 + i * 20, "y", left.getY(), "z", 1, "visable", Boolean.TRUE);
				}
				assertFalse(Weapon.canReach(left, left.getBounds()));
				// Removed so they cannot block the grenade thrown later.
				bunkers[0].destroy();
				bunkers[1].destroy();
			}
		});

		Phone.onFrameThread(new Runnable() {
			public void run() { // the machine gun, the grenade and 5 grenades, as the shop sells them
				Item.fromId(11).apply(player, false);
				Item.fromId(12).apply(player, false);
				Item.fromId(2).apply(player, false);
			}
		});
		// The first press selects the machine gun, which has no ammo; the second selects the
		// grenade.
		Phone.press('9');
		LevelPlay.waitForText("This weapon has no ammo.");
		Phone.press('0'); // any key puts the notice away
		Phone.press('9');
		LevelPlay.waitForText("Grenade");
		Phone.press('0');
		for (int i = 0; i < 100 && !RandomUtil.intersects(left.getBounds(), Pointer.getInstance().getBounds()); i++) {
			LevelPlay.aimAt(left);
		}
		assertEquals(3, left.getHp()); // the grenade does not fire by itself

		Phone.hold(Phone.FIRE, 1);
		// Five grenades were given and one throw uses exactly one.
		assertEquals(4, player.getCurrentItem().getAmmo());
		Actor grenade = null;
		Vector inPlay = LevelPlay.inPlay();
		for (int i = 0; i < inPlay.size(); i++) {
			Actor node = (Actor) inPlay.elementAt(i);
			// Type 2 with subtype 9 marks the thrown grenade; the last match in the list is kept.
			grenade = node.getType() == 2 && node.getSubType() == 9 ? node : grenade;
		}
		assertNotNull(grenade);
		// The grenade heads for where the pointer was when it was thrown.
		assertEquals(Pointer.getInstance().getX(), grenade.targetX);
		assertEquals(Pointer.getInstance().getY(), grenade.targetY);
	}
}
