package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/**
 * The nodes of a running level: what level 1's script creates with game.createActor is in the
 * level's list (its drawing order) sorted by layer, the soldiers in play and the pools out of play;
 * findNode claims only pooled nodes, a blank one taking the wanted subtype, and none twice; a node
 * shown at another layer moves to its place in the order, and back in the pool it can be claimed
 * again. Each kind plays its animation in every state it is put in.
 */
public class LevelNodesTest {
	@Test
	public void scriptActorsAndPoolsKeepLayerOrderAndFindNodeClaimsOnlyPooledNodes() {
		final Level level = LevelPlay.newGameInLevel1();
		final Actor soldier = LevelPlay.enemy();
		Phone.onFrameThread(new Runnable() {
			public void run() {
				Vector nodes = level.getNodes();
				assertEquals(1 + 3 + 31, nodes.size()); // the player, the soldiers, the pools
				assertInLayerOrder(nodes);
				assertEquals(0, soldier.getLayer());
				assertEquals(8, ((Actor) nodes.lastElement()).getLayer()); // shots and blasts on top

				int standIns = 0;
				// Each call claims the node it returns, so the loop ends only at null. If findNode
				// handed out one node again, the loop would not end.
				for (Actor standIn; (standIn = level.findNode(0, 0)) != null; standIns++) {
					assertEquals(0, standIn.getState()); // not one of the soldiers in play
					assertEquals(0, standIn.getSubType()); // a blank node takes the wanted subtype
				}
				assertEquals(2, standIns); // each pooled node once, then none

				// A blank pooled node claimed with the wanted type and subtype.
				Actor blast = level.findNode(5, 4);
				blast.showAt(100, 150, 0, (byte) 8); // an explosion down among the walkers
				// showAt's third argument is the layer: the blast must leave its place among the
				// shots and keep the list sorted.
				assertEquals(0, blast.getLayer());
				assertInLayerOrder(nodes);
				// The blast is claimed and out of the pool. findSame also claims every other
				// pooled node of its kind on the way, and those stay claimed.
				assertNull(findSame(level, blast));
				blast.destroy();
				// Destroyed, the node is back in the pool and findSame gets it again.
				assertSame(blast, findSame(level, blast));
			}
		});

		// Every kind plays its animation in each state it is put in, and its tick goes on from
		// there: attacks while moving (as script command 6 starts them), the states a script gives
		// with createActor { action = n }, a one-frame missile launched from the shot layer, and
		// the player's special move.
		final Actor[] ends = new Actor[3];
		Phone.onFrameThread(new Runnable() {
			public void run() {
				Actor[] movers = {
						LevelPlay.createActor("actortype", 0, "subclass", 14, "MaxHp", 10, "Hp", 10,
								"x", 120, "y", 200, "z", 0, "visable", Boolean.TRUE),
						LevelPlay.createActor("actortype", 4, "subclass", 0,
								"x", 20, "y", 60, "z", 0, "visable", Boolean.TRUE) };
				for (int i = 0; i < movers.length; i++) {
					movers[i].setState(3);
					movers[i].activate();
					assertTrue(movers[i].isActive());
				}
				LevelPlay.createActor("actortype", 1, "subclass", 0,
						"x", 120, "y", 170, "z", 0, "action", 1).setState(9);
				LevelPlay.createActor("actortype", 5, "subclass", 0,
						"x", 60, "y", 100, "z", 0, "action", 1).setState(8);
				ends[0] = LevelPlay.createActor("actortype", 3, "subclass", 0,
						"x", 60, "y", 200, "z", 0, "action", 5);
				ends[0].setState(11);
				ends[0].setState(12); // fires on each frame of its animation, then is gone
				ends[1] = LevelPlay.createActor("actortype", 2, "subclass", 0,
						"x", 180, "y", 100, "z", 0, "action", 3);
				ends[1].setState(8);
				ends[1].setState(9); // gone at the end of its animation
				ends[2] = LevelPlay.createActor("actortype", 5, "subclass", 3); // at the shot layer, 8
				ends[2].showAt(100, 150, 8, (byte) 32);
				ends[2].launch(140, 150);
				assertEquals(11, ends[2].getState()); // flies in its one frame until it lands
			}
		});
		// Each end is waited for in turn while all of them run on together. One that never gets
		// back to state 0 fails after Phone.TIMEOUT.
		for (int i = 0; i < ends.length; i++) {
			final Actor end = ends[i];
			Phone.waitFor(new Phone.Condition() {
				public boolean holds() {
					// State 0 is out of play: the node has finished and is back in the pool.
					return end.getState() == 0;
				}
			});
		}
		final Player player = GameManager.getInstance().getPlayer();
		Phone.onFrameThread(new Runnable() {
			public void run() {
				player.startSpecial();
			}
		});
		// Read off the frame thread after startSpecial has returned, so frames may already have
		// run; state 4 has to last past them.
		assertEquals(4, player.getState());
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return player.getState() == 2; // the special move ends in aiming
			}
		});
	}

	/** Claims nodes like the given one until it comes back or none is left. */
	private static Actor findSame(Level level, Actor node) {
		// Ends when the node itself comes back or no pooled node of that type and subtype is left.
		for (Actor found; (found = level.findNode(node.getType(), node.getSubType())) != null;) {
			if (found == node) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Equal layers may follow each other; only a drop from one node to the next fails.
	 */
	private static void assertInLayerOrder(Vector nodes) {
		for (int i = 1; i < nodes.size(); i++) {
			assertTrue(((Actor) nodes.elementAt(i - 1)).getLayer() <= ((Actor) nodes.elementAt(i)).getLayer());
		}
	}
}
