package unnamed;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** Job 1: the intro, the sound prompt, the preload bar and the title lead to the main menu. */
public class StartTest {
	@Test
	public void introSoundPromptPreloadAndTitleLeadToTheMainMenu() {
		Phone.start();
		Phone.waitForScreen(SoundScreen.class);
		// The right soft key answers "no" to the sound prompt.
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForScreen(LoadingBar.class);
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return Phone.find(LoadingBar.class) == null;
			}
		});
		// Preloading must already have run the script that defines GAME_TASKS.
		assertNotNull(GameManager.getInstance().getScriptVm().getGlobals().get("GAME_TASKS"));
		Phone.press(Phone.FIRE);
		assertNotNull(Phone.waitForScreen(SystemMenuScreen.class));
	}
}
