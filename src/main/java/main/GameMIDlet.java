package main;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.GameManager;
import unnamed.GameScreen;

/**
 * Main entry point for the MIDP game.
 * Hosts a {@link GameScreen} canvas and runs the frame timer thread.
 */
public class GameMIDlet extends MIDlet implements Runnable {
	/** Main game canvas. */
	private GameScreen screen = new GameScreen(this);

	/** Frame interval in milliseconds (~10 FPS). */
	public static final int FRAME_INTERVAL = 100;

	/**
	 * The frame thread starts as soon as the MIDlet is constructed, before startApp; run() idles
	 * until a screen is set.
	 */
	public GameMIDlet() {
		Thread thread = new Thread(this);
		thread.start();
	}

	/**
	 * Sets the displayable shown on the handset display.
	 */
	public void setCurrent(Displayable d) {
		Display.getDisplay(this).setCurrent(d);
		GameManager manager=GameManager.getInstance();
		if(d instanceof GameScreen)
		{	
			 this.screen=(GameScreen) d;
			// Music resumes only when no title or loading screen is current and the music flag is
			// on.
			if((manager.getCurrentScreen()==null)&&manager.isMusicOn())
				manager.getSoundPlayer().play(true);
		}else
		{	manager.getSoundPlayer().stop();
			// Clearing the screen makes the frame loop idle instead of repainting a canvas that is
			// no longer shown.
			this.screen=null;
		}
	}

	/**
	 * Called when the application is paused. Shows the pause screen if it is not already shown.
	 */
	protected void pauseApp() {
		// On pause the pause screen is queued, so resuming lands on it rather than mid-game.
		GameManager.getInstance().showPause();
	}

	/**
	 * Called when the application starts or resumes.
	 */
	protected void startApp() {
		// On first start this shows the canvas created in the field initializer; after a
		// non-canvas displayable it passes null.
		setCurrent(screen);
	}

	/**
	 * Called when the application is being destroyed.
	 */
	protected void destroyApp(boolean unconditional) {
		Display.getDisplay(this).setCurrent(null);
		notifyDestroyed();
	}

	/**
	 * Frame loop that repaints the canvas at approximately 10 frames per second.
	 */
	public void run() {
		try {
			while (true) {
				GameScreen current = screen; // setCurrent may clear the field meanwhile
				if (current != null) {
					long startTime = System.currentTimeMillis();
					current.repaint();
					long frameDuration = System.currentTimeMillis() - startTime;
					if (frameDuration < FRAME_INTERVAL) {
						Thread.sleep(FRAME_INTERVAL - frameDuration);
					} else {
						// An overrunning frame still sleeps 5 ms so other threads get CPU time.
						Thread.sleep(5);
					}
				} else {
					Thread.sleep(FRAME_INTERVAL);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Opens the given URL in the system browser.
	 *
	 * @param url target URL
	 */
	public void openBrowser(String url) {
		try {
			// platformRequest returning true means the platform needs the MIDlet to exit before it
			// opens the URL.
			if(platformRequest(url))
				GameManager.getInstance().exitGame();
		} catch (Exception e) {
		}
	}
}
