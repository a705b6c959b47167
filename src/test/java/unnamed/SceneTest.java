package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * The scene framework in the running game (level 1): a modal screen freezes what is below it,
 * input goes to the top screen, a dialog's choice reaches the screen that asked, and the resource
 * cache shares what a level loads and forgets it when the level goes; and the drawing beneath: the
 * screen shake, the loaders of boxes and bitmaps, and a looping tile map.
 */
public class SceneTest {
	/** Level 1 of a new game on screen, its opening dialog read. */
	@Before
	public void playLevelOne() {
		// The game runs once per JVM, so a level may still be on screen from the last test; only
		// then is the way in skipped.
		if (Phone.find(Level.class) == null) {
			if (Phone.find(SystemMenuScreen.class) == null) {
				Phone.toMainMenu();
			}
			Phone.press(Phone.FIRE); // New game
			// A save from an earlier test makes New game ask first.
			if (Phone.find(MessageBox.class) != null) {
				Phone.press(Phone.LEFT_SOFT); // yes, over the saved game
			}
			Phone.waitForScreen(MapScreen.class);
			// Presses until the dialog is gone, with no cap, unlike LevelPlay.readDialogs.
			while (Phone.find(ScrollDialog.class) != null) {
				Phone.press(Phone.FIRE);
			}
			Phone.press(Phone.FIRE); // level 1
			Phone.waitForScreen(Level.class);
			Phone.waitFor(() -> Phone.find(LoadingBar.class) == null);
		}
		while (Phone.find(ScrollDialog.class) != null) {
			Phone.press(Phone.FIRE);
		}
		// Leaves the level with nothing over it, whatever menu an earlier test left open.
		while (Phone.find(SystemMenuScreen.class) != null || Phone.find(GameMenuScreen.class) != null) {
			Phone.press(Phone.RIGHT_SOFT); // back out of a menu left open
		}
	}

	/** A soldier of the first wave (it walks to and fro, standing a while at each end). */
	private static Actor soldier() {
		for (Object node : GameManager.getInstance().getTask().getNodes()) {
			// Only a soldier with actions set is taken; a Soldier node without them is passed
			// over.
			if (node instanceof Soldier && ((Actor) node).getActions() != null) {
				return (Actor) node;
			}
		}
		throw new AssertionError("no soldier");
	}

	@Test
	public void pauseMenuFreezesTheLevelBelowItAndTheLevelRunsAgainAfterResume() {
		Actor soldier = soldier();
		// The stand, then the first step: the soldier is surely moving when the menu opens, so an
		// unchanged x shows the pause, not a stand at the end of its walk.
		Phone.waitFor(() -> soldier.getState() == 2); // standing at one end of its walk
		int start = soldier.getX();
		Phone.waitFor(() -> soldier.getX() != start); // the first step of its next walk
		Phone.press(Phone.RIGHT_SOFT);
		int x = soldier.getX();
		Phone.frames(10);
		assertEquals(x, soldier.getX());
		String text = Phone.screenText();
		assertTrue(text, text.contains("Resume") && text.contains("Wave 1 of 2")); // drawn over the level
		Phone.press(Phone.FIRE); // Resume
		Phone.frames(3);
		assertNotEquals(x, soldier.getX());
		assertFalse(Phone.screenText().contains("Resume"));
	}

	@Test
	public void inputGoesToTheTopScreen() {
		Phone.tap(20, 315); // the bottom-left corner, past the soft-key labels drawn over the level
		Phone.waitForScreen(GameMenuScreen.class);
		Phone.tap(220, 315); // the game menu's Back, not the level's pause menu
		assertNull(Phone.find(GameMenuScreen.class));
		assertNull(Phone.find(SystemMenuScreen.class));
		Phone.press(Phone.RIGHT_SOFT); // the level's pause menu
		Phone.waitForScreen(SystemMenuScreen.class);
		Phone.press(Phone.LEFT_SOFT); // the pause menu's OK on Resume, not the level's game menu
		assertNull(Phone.find(SystemMenuScreen.class));
		assertNull(Phone.find(GameMenuScreen.class));
	}

	@Test
	public void leavingTheLevelThroughThePauseMenuReleasesItsScriptAndMap() {
		// Every node holds the one cached animation, the same object the cache returns.
		Animation actors = (Animation) ResourceCache.get("actor.xani"); // preloaded
		for (Object node : GameManager.getInstance().getTask().getNodes()) {
			assertSame(actors, ((Actor) node).getAnimation());
		}
		Object map = ResourceCache.get("black.map");
		assertNotNull(map);
		assertNotNull(ResourceCache.get("level1.luac"));
		Phone.press(Phone.RIGHT_SOFT);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN); // Main menu
		Phone.press(Phone.FIRE);
		Phone.waitForScreen(MessageBox.class);
		Phone.press(Phone.LEFT_SOFT); // yes: the question tells the pause menu, which ends the level
		assertNull(Phone.find(Level.class));
		assertNotNull(Phone.find(SystemMenuScreen.class));
		// Leaving the level drops its map and script from the cache, while the preloaded animation
		// stays.
		assertNull(ResourceCache.get("black.map"));
		assertNull(ResourceCache.get("level1.luac"));
		assertSame(actors, ResourceCache.get("actor.xani"));
		// The @Before setup run again enters level 1 from the main menu.
		playLevelOne();
		// Entered again, the level loads a new map rather than getting back the one released.
		assertNotSame(map, ResourceCache.get("black.map"));
		Phone.frames(5);
		assertTrue(Phone.screenText().contains("Wave 1 of 2"));
	}

	@Test
	public void aShakeStartedAgainWhileItRunsGivesTheCameraBackItsTarget() {
		GameScreen canvas = GameManager.getInstance().getCanvas();
		Player player = GameManager.getInstance().getPlayer();
		Phone.onFrameThread(() -> {
			canvas.setActor(player); // as game.setCameraFocus does
			ScreenShake.startShake(false);
		});
		Phone.frames(2);
		assertNotNull(Phone.find(ScreenShake.class));
		// Started again while the first shake is still in the tree; once it is gone, the camera's
		// actor must be the player again.
		Phone.onFrameThread(() -> ScreenShake.startShake(false));
		Phone.waitFor(() -> Phone.find(ScreenShake.class) == null);
		assertSame(player, canvas.getActor());
	}

	@Test
	public void boxesOfEntriesPastThe32ndAndABitmapWithAPaletteImageLoad() {
		// a sequence of 33 entries: box (1,2 3x4) for entry 32, alternate box (5,6 7x8) for entry 0
		Animation boxes = Animation.load("boxes.xani");
		// A box comes back as left, top, right, bottom: (1,2 3x4) gives 1, 2, 1+3, 2+4.
		assertArrayEquals(new int[] {1, 2, 4, 6}, boxes.findBox(0, 32));
		// Entry 0 has only an alternate box and entry 32 only a main one, so the other lookup
		// gives null for each.
		assertNull(boxes.findBox(0, 0));
		assertArrayEquals(new int[] {5, 6, 12, 14}, boxes.findAltBox(0, 0));
		assertNull(boxes.findAltBox(0, 32));
		boxes.release();
		// blank.png with one palette image of one colour
		Bitmap bitmap = Bitmap.load("pal.xmod");
		assertNotNull(bitmap);
		Graphics g = new Graphics(240, 320);
		g.attach(Image.createImage(240, 320).getGraphics());
		bitmap.drawFrame(g, 0, 0, 0, 0, 1);
		bitmap.release();
	}

	@Test
	public void aLoopingMapFillsTheScreenWhereverTheCameraGoes() {
		TileMap map = TileMap.load("tiles.map"); // 3 rows of 2 tiles, 16x16: 0 black, 1 blue
		Image screen = Image.createImage(240, 320);
		Graphics g = new Graphics(240, 320);
		g.attach(screen.getGraphics());
		map.setup(false, 0, true, null, 240, 320); // drawn tile by tile
		// From 8 down to -40 in half-tile steps: both signs, and past the map's 32-pixel loop
		// width (its height is 48).
		for (int xy = 8; xy >= -40; xy -= 8) {
			map.setOffset(xy, xy);
			// White first, so any pixel the map leaves undrawn fails the check.
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, 240, 320);
			map.draw(g);
			assertShowsTiles(screen, xy, xy);
		}
		map.setup(true, 0, true, null, 240, 320); // through a screen-sized buffer patched as it scrolls
		map.setOffset(0, 0);
		// 22 tile steps from -16 to -352, past the buffer's 240 width and 320 height.
		for (int xy = -16; xy >= -352; xy -= 16) { // a tile a step, past a buffer's width and height
			map.moveTo(xy, xy);
			map.draw(g);
			assertShowsTiles(screen, xy, xy);
		}
		map.dispose();
	}

	/** Asserts that the screen shows tiles.map looping, its top-left corner at x, y of the map. */
	private static void assertShowsTiles(Image screen, int x, int y) {
		int[][] tiles = {{0, 1}, {1, 0}, {0, 0}};
		int[] pixels = new int[240 * 320];
		screen.getRGB(pixels, 0, 240, 0, 0, 240, 320);
		for (int i = 0; i < pixels.length; i++) {
			// floorDiv puts negative positions in the tile left of or above zero: pixel 0 seen
			// from x -8 is in column -1, and floorMod makes that tile column 1.
			int row = Math.floorDiv(i / 240 + y, 16), column = Math.floorDiv(i % 240 + x, 16);
			int tile = tiles[Math.floorMod(row, 3)][Math.floorMod(column, 2)];
			// Tile 0 is black (0) and tile 1 blue (0xFF); the mask drops the alpha.
			assertEquals("pixel " + i % 240 + "," + i / 240 + " seen from " + x + "," + y,
					tile == 0 ? 0 : 0xFF, pixels[i] & 0xFFFFFF);
		}
	}
}
