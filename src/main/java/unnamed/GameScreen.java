package unnamed;

import javax.microedition.lcdui.Canvas;

import main.GameMIDlet;

/**
 * The game's canvas. Keys are queued and handed to GameManager at the start of each frame,
 * pointer events go to it at once (packed x << 16 | y); every paint then moves the camera onto
 * its target, updates and draws the scene tree. The view offset is where the top-left corner of
 * the screen lies on the level map.
 */
public final class GameScreen extends Canvas {
	public KeyQueue input;
	private GameMIDlet midlet;
	private Graphics graphics = new Graphics(240, 320);
	private TileMap map;
	private Actor actor;
	private int offsetX;
	private int offsetY;
	/** While set, the camera does not follow its target. */
	private boolean paused;

	public GameScreen(GameMIDlet midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);
		input = new KeyQueue();
		GameManager manager = GameManager.getInstance();
		manager.setCanvas(this);
		manager.initialize();
	}

	public GameMIDlet getMidlet() {
		return midlet;
	}

	/** Clears the camera for a new level. */
	public void reset() {
		map = null;
		actor = null;
		offsetX = 0;
		offsetY = 0;
		paused = false;
	}

	/** The level map; it is placed at the current view offset. */
	public void setMap(TileMap map) {
		this.map = map;
		// map must not be null.
		map.setOffset(offsetX, offsetY);
	}

	/** The actor the camera follows, or null. */
	public void setActor(Actor actor) {
		this.actor = actor;
	}

	public Actor getActor() {
		return actor;
	}

	public void setOffset(int x, int y) {
		offsetX = x;
		offsetY = y;
	}

	public int getOffsetX() {
		return offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	protected void keyPressed(int keyCode) {
		input.keyPressed(keyCode);
	}

	protected void keyReleased(int keyCode) {
		input.keyReleased(keyCode);
	}

	protected void pointerPressed(int x, int y) {
		// y must fit in 16 bits, or it spills into x.
		GameManager.getInstance().handlePointer(x << 16 | y, 2);
	}

	protected void pointerReleased(int x, int y) {
		GameManager.getInstance().handlePointer(x << 16 | y, 3);
	}

	protected void pointerDragged(int x, int y) {
		GameManager.getInstance().handlePointer(x << 16 | y, 4);
	}

	protected void paint(javax.microedition.lcdui.Graphics g) {
		GameManager manager = GameManager.getInstance();
		graphics.attach(g);
		while (true) {
			char key;
			int type;
			// Key and type are read under one lock so that a key queued between the two calls
			// cannot be paired with the wrong type.
			synchronized (input) {
				key = input.poll();
				type = input.getLastType();
			}
			// The poll returns 0xFFFF once the queue is empty.
			if (key == 0xFFFF) {
				break;
			}
			manager.handleKey(key, type);
		}
		if (actor != null && !paused) {
			// centre the target, keeping the screen on the map
			int x = actor.getX() - (graphics.getWidth() >> 1);
			int y = actor.getY() - (graphics.getHeight() >> 1);
			if (map != null) {
				// The max is applied after the min, so a map narrower than the screen pins the
				// view at 0. For example, an actor at x 100 on a 240-wide screen gives -20, which
				// is clamped to 0.
				x = Math.max(0, Math.min(x, map.getCellCount() - graphics.getWidth()));
				y = Math.max(0, Math.min(y, map.getPixelCount() - graphics.getHeight()));
				// This compares against the old offset before setOffset below overwrites it.
				if (x != offsetX || y != offsetY) {
					map.moveTo(x, y);
				}
			}
			// Without a map, the centred offset stays unclamped and may be negative.
			setOffset(x, y);
		}
		manager.update();
		manager.render(graphics);
	}
}
