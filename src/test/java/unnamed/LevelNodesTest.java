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
 * again.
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
				for (Actor standIn; (standIn = level.findNode(0, 0)) != null; standIns++) {
					assertEquals(0, standIn.getState()); // not one of the soldiers in play
					assertEquals(0, standIn.getSubType()); // a blank node takes the wanted subtype
				}
				assertEquals(2, standIns); // each pooled node once, then none

				Actor blast = level.findNode(5, 4);
				blast.showAt(100, 150, 0, (byte) 8); // an explosion down among the walkers
				assertEquals(0, blast.getLayer());
				assertInLayerOrder(nodes);
				assertNull(findSame(level, blast));
				blast.destroy();
				assertSame(blast, findSame(level, blast));
			}
		});
	}

	/** Claims nodes like the given one until it comes back or none is left. */
	private static Actor findSame(Level level, Actor node) {
		for (Actor found; (found = level.findNode(node.getType(), node.getSubType())) != null;) {
			if (found == node) {
				return found;
			}
		}
		return null;
	}

	private static void assertInLayerOrder(Vector nodes) {
		for (int i = 1; i < nodes.size(); i++) {
			assertTrue(((Actor) nodes.elementAt(i - 1)).getLayer() <= ((Actor) nodes.elementAt(i)).getLayer());
		}
	}
}
