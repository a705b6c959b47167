package unnamed;

import java.util.Vector;

/**
 * This class handles the level in its current state.
 * It acts as a sort of context in which all game
 * objects are registered, and that propagates any
 * events that happens in the area that it represents.
 */
public final class Level extends BaseCanvas implements Scene {

	private FunctionInstance eventHandler = null;
	private Vector nodes;
	private Vector listeners;
	private TileMap map;
	private Clouds clouds;
	private WindowEffect endMessage;
	private ScriptEngine loader;
	private String levelName;
	private boolean ended;
	private boolean victory;

	/**
	 * Constructor.
	 */
	public Level() {
		nodes = new Vector(8, 2);
		listeners = new Vector(2, 2);
	}

	/**
	 * Initializes the level data.
	 *
	 * @param level the current level
	 */
	public void loadLevel(final int level) {
		// Only level 1 creates the clouds; later levels keep the one that already exists.
		if (level == 1) {
			clouds = new Clouds();
		}
		final StringBuffer buf = new StringBuffer();
		buf.append("level");
		buf.append(level);
		// The script name is built from the level number: level 3 loads "level3.luac".
		buf.append(".luac");
		levelName = buf.toString();
		loader = GameManager.getInstance()
		    .getScriptVm();
		final FunctionInstance ff = ScriptEngine
		    .loadChunk(levelName, loader.getGlobals());
		// The script has to run before the event global is read, since running it is what defines
		// that global.
		loader.call(ff, null, null, null);

		eventHandler = (FunctionInstance) loader.getGlobals()
		    .get("event");
		pushChild(new Overlay());
		final WindowEffect action = new WindowEffect(
		    (byte) 19);
		pushChild(action);
	}

	/**
	 * Returns the list of nodes added to this level.
	 *
	 * @return the node list
	 */
	public Vector getNodes() {
		return nodes;
	}

	/**
	 * Adds a node to the level, sorted by its layer. Calling
	 * this method is enough to attach the node to all update events.
	 *
	 * @param node the node to add
	 */
	public void addNode(final Actor node) {
		// Inserts before the first node in a higher layer, so nodes in the same layer stay in the
		// order they were added.
		for (int i = 0; i < nodes.size(); ++i) {
			final Actor n = (Actor) nodes.elementAt(i);
			if (n.getLayer()
			    > node.getLayer()) {
				nodes.insertElementAt
				(node,
				    i);
				return;
			}
		}
		nodes.addElement(node);
	}

	/**
	 * Use this after a node's layer changes, so its sorted position is recomputed.
	 */
	public void reinsertNode(final Actor node) {
		nodes.removeElement(node);
		addNode(node);
	}

	/**
	 * Claims the first available node of the given type whose subtype matches or is -1. Either way
	 * it is marked unavailable, and a -1 node takes the requested subtype.
	 */
	public Actor findNode(final int type, final int subType) {
		for (int i = 0; i < nodes.size(); ++i) {
			final Actor node = (Actor) nodes.elementAt(i);
			if (node.getType() != type
			    || !node.isAvailable()) {
				continue;
			}
			if (node.getSubType() == subType) {
				node.setAvailable(false);
				return node;
			} else if (node.getSubType() == -1) {
				node.setAvailable(false);
				node.setSubType((byte) subType);
				return node;
			}
		}
		return null;
	}

	public TileMap createMap(final String name, final boolean bgLoop,
			final int frameLen, final boolean bgFlipV, final byte[] bgSeqLen) {
		map = TileMap.load(name);
		map.setup(bgLoop,
		    frameLen,
		    bgFlipV,
		    bgSeqLen, 240,
		    320);
		return map;
	}

	public TileMap getMap() {
		return map;
	}

	public void addListener(final Item item) {
		listeners.addElement(item);
	}

	public void removeListener(final Item item) {
		if (listeners != null) {
			listeners.removeElement(item);
		}
	}

	public void update() {
		if (map != null) {
			map.step();
		}
		if (clouds != null) {
			clouds.update();
		}
		for (int i = 0; i < nodes.size(); ++i) {
			final Actor node;
			node = (Actor) nodes.elementAt(i);
			node.update();
		}
	}

	public void render(final Graphics g) {
		if (map != null) {
			map.draw(g);
		}
		if (clouds != null) {
			clouds.render(g);
		}
		for (int i = 0; i < nodes.size(); ++i) {
			final Actor node;
			node = (Actor) nodes.elementAt(i);
			node.draw(g);
		}
		for (int i = 0; i < listeners.size();
		        ++i) {
			final Item item;
			item = (Item) listeners.elementAt(i);
			item.draw(g);
			// An item that took itself off the list leaves its place to the next one.
			if (i >= listeners.size() || listeners.elementAt(i) != item) {
				--i;
			}
		}
		super.render(g);
	}

	public void handleKey(int keyCode, final int action) {
		if (ended) {
			return;
		}
		final GameManager game = GameManager.getInstance();
		if (action == 2) {
			// a pointer position: x in the upper, y in the lower 16 bits
			final int x = keyCode >> 16 & 65535;
			final int y = keyCode & 65535;
			if (y > 320 - TextPanel.lineHeight) {
				if (x <= 50) {
					keyCode = 0;
				} else if (x
				    >= 190) {
					keyCode = 1;
				}
			}
		}
		if (action == 2
		    || action
		        == 0) {
			// Keys 0 and 1 are swapped, so a left tap ends as 1 and opens the game menu, and a right
			// tap ends as 0 and opens the pause menu.
			if (keyCode == 1)
				keyCode = 0;
			else if (keyCode
			    == 0) {
				keyCode = 1;
			}
			switch (keyCode) {
				case 0:
				case 8:
					game.showPage(1);
					postEvent(9, new Long(action), new Long(keyCode));
					return;
				case 1:
					game.showGameMenu();
					postEvent(9, new Long(action), new Long(keyCode));
					return;
				default:
					break;
			}
		}
		game.getPlayer().handleInput(keyCode,
		    action);
		postEvent(9, new Long(action),
		    new Long(keyCode));
	}

	public void postEvent(final int evt, final Object arg1, final Object arg2) {
		if (eventHandler == null) {
			return;
		}
		loader.call(eventHandler, new Long(evt)
		    , arg1, arg2);
	}

	/**
	 * Stops the action lists of all nodes and disables the
	 * nodes that are not excluded by type or state.
	 */
	public void clearNodes() {
		for (int i = 0; i < nodes.size(); ++i) {
			final Actor node = (Actor) nodes
			    .elementAt(i);
			final ActionList seq = node.getActions();
			if (seq != null) {
				seq.clear();
			}
			// The player, nodes of type 1, 5 or 6, and nodes in state 0, 7, 8 or 9 keep running;
			// all their action lists are still cleared.
			if (node == GameManager.getInstance()
			    .getPlayer()
			    || node.getType()
			        == 1
			    || node.getType()
			        == 5
			    || node.getType()
			        == 6
			    || node.getState()
			        == 0
			    || node.getState()
			        == 7
			    || node.getState()
			        == 8
			    || node.getState()
			        == 9) {
				continue;
			}
			node.setEnabled(false);
		}
	}

	/**
	 * Finishes the level with an outcome.
	 *
	 * @param success whether it is a victory
	 */
	public void finish(final boolean success) {
		victory = success;
		// Dropping the handler stops all script events after the level ends, and ended makes input
		// ignored.
		eventHandler = null;
		ended = true;
		if (success) {
			clearNodes();
		}
		GameManager.getInstance()
		    .getPlayer().lockInput(success);
	}

	/**
	 * Displays the level result message.
	 */
	public void showEndMessage() {
		endMessage = new WindowEffect(
		    (byte) 20);
		pushChild(endMessage);
	}

	public void release() {
		if (nodes != null) {
			for (int i = 0; i < nodes.size();
			        ++i) {
				final Actor node = (Actor) nodes
				    .elementAt(i);
				if (node.getAnimation()
				    != null) {
					node.getAnimation().release();
				}
			}
			nodes.removeAllElements();
		}
		ResourceCache.release(levelName);
		if (listeners != null) {
			listeners.removeAllElements();
			listeners = null;
		}
		if (map != null) {
			map.dispose();
			map = null;
		}
		if (clouds != null) {
			clouds.release();
			clouds = null;
		}
		eventHandler = null;
		System.gc();
		dispose();
	}

	public void handleEvent(final int event, final Object arg1, final Object arg2) {
		super.handleEvent(event, arg1, arg2);
		final GameManager game = GameManager.getInstance();
		// Shows the results screen only when the end message action reports completion with value
		// 0.
		if (event == 0
		    && ((Integer) arg2)
		        .intValue()
		        == 0
		    && arg1 == endMessage) {
			game.showResults(victory);
			close();
		}
	}

}
