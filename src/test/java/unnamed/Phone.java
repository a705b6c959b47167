package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: starts main.GameMIDlet once per JVM in MicroEmulator without a window (record
 * store in memory), as the README's start command does with a window, and plays it with the
 * phone's keys while the MIDlet's own frame loop runs. Surefire gives each test class its own JVM.
 */
final class Phone {
	/**
	 * Negative device codes for the soft, fire and direction keys; number keys are pressed by
	 * their character, as '1' or '9'.
	 */
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
	/**
	 * Milliseconds each waitFor allows before it fails.
	 */
	static final long TIMEOUT = 20000;

	private static GameScreen screen;

	interface Condition {
		boolean holds();
	}

	/** Starts the game (once) and returns its canvas. */
	static synchronized GameScreen start() {
		// Once per JVM: later calls return the same canvas, so the tests of one class share one
		// running game and whatever state the last test left.
		if (screen == null) {
			EmulatorContext context = new EmulatorContext() {
				private final DisplayComponent display = new NoUiDisplayComponent();
				private final InputMethod input = new J2SEInputMethod();
				private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
				private final FontManager fonts = new J2SEFontManager();

				public DisplayComponent getDisplayComponent() {
					return display;
				}

				public InputMethod getDeviceInputMethod() {
					return input;
				}

				public DeviceDisplay getDeviceDisplay() {
					return deviceDisplay;
				}

				public FontManager getDeviceFontManager() {
					return fonts;
				}

				public java.io.InputStream getResourceAsStream(String name) {
					return Phone.class.getResourceAsStream(name);
				}

				public boolean platformRequest(String url) {
					return false;
				}
			};
			List<String> args = new ArrayList<String>();
			// Record store in memory, so each JVM starts with no saved game.
			args.add("--rms");
			args.add("memory");
			// The MIDlet's classes come from the system class loader the tests use, so tests and
			// game share the same GameManager statics.
			args.add("--appclassloader");
			args.add("system");
			args.add("main.GameMIDlet");
			Common common = new Common(context);
			common.initParams(args, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
			common.initMIDlet(true);
			// initMIDlet returns before the game's canvas is current; after this wait, screen is
			// set.
			waitFor(new Condition() {
				public boolean holds() {
					return MIDletBridge.getCurrentMIDlet() != null
							&& Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameScreen;
				}
			});
			screen = (GameScreen) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
		}
		return screen;
	}

	/** Presses and releases a key, then lets two frames pass. */
	static void press(int keyCode) {
		// Sent from the test thread, unlike tap's pointer events, with no frame between press and
		// release; code that reads a key held over frames needs hold.
		screen.keyPressed(keyCode);
		screen.keyReleased(keyCode);
		frames(2);
	}

	/** Taps the screen at x, y (on the frame thread), then lets a frame pass. */
	static void tap(final int x, final int y) {
		onFrameThread(new Runnable() {
			public void run() {
				screen.pointerPressed(x, y);
				screen.pointerReleased(x, y);
			}
		});
		frames(1);
	}

	/** Runs code between two frames, waits for it and rethrows here what it throws there. */
	static void onFrameThread(final Runnable code) {
		final Throwable[] thrown = new Throwable[1];
		final boolean[] done = new boolean[1];
		// callSerially runs the code on the display's thread between frames, so game state is read
		// and changed as the frame loop sees it.
		Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
			public void run() {
				try {
					code.run();
				} catch (Throwable t) {
					thrown[0] = t;
				} finally {
					synchronized (done) {
						done[0] = true;
						done.notifyAll();
					}
				}
			}
		});
		// Polled like every wait, so TIMEOUT also bounds a call that never runs.
		waitFor(new Condition() {
			public boolean holds() {
				synchronized (done) {
					return done[0];
				}
			}
		});
		// Runnable.run can't throw a checked exception, so anything that is not an Error is
		// rethrown as a RuntimeException.
		if (thrown[0] instanceof Error) {
			throw (Error) thrown[0];
		} else if (thrown[0] != null) {
			throw (RuntimeException) thrown[0];
		}
	}

	static void frames(int count) {
		// Counts the game's own frames, not time: frames(2) returns once the counter has gone up
		// by at least two.
		final int end = GameManager.getFrameCount() + count;
		waitFor(new Condition() {
			public boolean holds() {
				return GameManager.getFrameCount() >= end;
			}
		});
	}

	static void waitFor(Condition condition) {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				// The scene tree in the message shows which screens were up when the wait ran out.
				throw new AssertionError("timed out waiting; screens: " + describe(GameManager.getInstance()));
			}
			try {
				// Polls every 20 ms.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until a screen of the given class is in the scene tree and returns the last one. */
	static <T> T waitForScreen(final Class<T> type) {
		waitFor(new Condition() {
			public boolean holds() {
				return find(type) != null;
			}
		});
		return find(type);
	}

	/** The last scene of the given class in drawing order, or null. */
	static <T> T find(Class<T> type) {
		return type.cast(find(GameManager.getInstance(), type));
	}

	private static Object find(Scene node, Class<?> type) {
		Vector items = node.getItems();
		// Last item first and children before their node, so the scene drawn on top wins over
		// those beneath.
		for (int i = items.size() - 1; i >= 0; i--) {
			Object found = find((Scene) items.elementAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return type.isInstance(node) ? node : null;
	}

	static String describe(Scene node) {
		StringBuilder text = new StringBuilder(node.getClass().getSimpleName());
		Vector items = node.getItems();
		if (!items.isEmpty()) {
			text.append('[');
			for (int i = 0; i < items.size(); i++) {
				text.append(i > 0 ? "," : "").append(describe((Scene) items.elementAt(i)));
			}
			text.append(']');
		}
		return text.toString();
	}

	/**
	 * The text on screen: the scene tree drawn once more (off screen, on the frame thread) with
	 * every string it draws collected, one a line (an outlined text counted once).
	 */
	static String screenText() {
		final StringBuilder text = new StringBuilder();
		onFrameThread(new Runnable() {
			public void run() {
				Graphics recorder = new Graphics(240, 320) {
					private String last;

					public void drawString(String s, int x, int y, int anchor) {
						// An outlined text draws the same string several times in a row, so only a
						// change of string starts a line. Two equal texts drawn one after the
						// other also show once.
						if (!s.equals(last)) {
							text.append(s).append('\n');
						}
						last = s;
					}
				};
				// Drawn into an image of its own, so collecting the text leaves the display as it
				// is.
				recorder.attach(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
				GameManager.getInstance().render(recorder);
			}
		});
		return text.toString();
	}

	/** Holds a key down for the given number of frames, then releases it and lets a frame pass. */
	static void hold(int keyCode, int count) {
		// Kept down over count frames, for code that reads the key in each frame.
		screen.keyPressed(keyCode);
		frames(count);
		screen.keyReleased(keyCode);
		frames(1);
	}

	/** Starts the game, answers the sound prompt "no", waits out the preload and opens the main menu. */
	static SystemMenuScreen toMainMenu() {
		start();
		waitForScreen(SoundScreen.class);
		press(RIGHT_SOFT);
		waitForScreen(LoadingBar.class);
		waitFor(new Condition() {
			public boolean holds() {
				return find(LoadingBar.class) == null;
			}
		});
		press(FIRE);
		return waitForScreen(SystemMenuScreen.class);
	}

	/** From a level or the map: the pause menu's "Main menu", answered yes. */
	static void pauseToMainMenu() {
		press(RIGHT_SOFT);
		press(DOWN);
		press(DOWN);
		press(DOWN);
		press(FIRE);
		press(LEFT_SOFT);
	}

	/** The score in the save record "TM_firegame" (the save format's eighth field). */
	static int savedScore() throws Exception {
		java.io.DataInputStream in = RandomUtil.readRecord("TM_firegame");
		in.skipBytes(11); // autoRepeat, spin state, speed level, hp, max hp, mp, max mp
		// The skip fixes the score's offset at 11 bytes; adding or resizing an earlier field of
		// the save moves the score, and the skip has to move with it.
		return in.readInt();
	}

	private Phone() {
	}
}
