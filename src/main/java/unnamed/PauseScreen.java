package unnamed;

public final class PauseScreen extends BaseCanvas implements Scene {

	/**
	 * The script global gamePause is invoked with this screen as its argument.
	 */
	public PauseScreen() {
		this.setUpdatable(true);
		this.setDrawable(true);

		GameManager gm = GameManager.getInstance();
		ScriptEngine vm = gm.getScriptVm();
		// A gamePause global that is not a function makes this cast throw ClassCastException.
		FunctionInstance gamePause = (FunctionInstance) vm.getGlobals().get("gamePause");

		vm.call(gamePause, this, null, null);
	}

	public final void handleKey(int keyCode, int type) {
		// Event types 1, 3 and 4 are ignored.
		if (type == 1 || type == 3 || 4 == type ) {
				return;
		}

		if (type == 2) {
			// pointer events carry x in the high 16 bits and y in the low 16 bits;
			// taps in the bottom corners map to the soft keys
			final int MENU_TOP;
			
			// With a line height of 16, MENU_TOP is 320 - 24 = 296, so only taps with y above 296
			// are mapped.
			MENU_TOP = 320 - TextPanel.lineHeight * 3 / 2;
			if ((keyCode & 65535) > MENU_TOP) {
				// The left corner spans four sample widths from the left edge and maps to 0.
				if (((keyCode >> 16) & 65535) <= (TextPanel.sampleWidth << 2)) {
					keyCode = 0;
				} else {
					// Only the right corner maps to 1, which closes the screen; taps between the
					// corners keep their packed code.
					if (((keyCode >> 16) & 65535) >= (240 - (TextPanel.sampleWidth << 2)))
						keyCode = 1;
				}
			}
		}

		// Only codes 1 and 8 confirm; a tap in the left corner maps to 0 and does nothing.
		if (keyCode == 1 || keyCode == 8) {
			this.close();
		}
	}

	public final void release() {
		this.dispose();
	}
}
