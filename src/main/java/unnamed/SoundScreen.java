/*
 * Runs a sound settings screen. The constructor stores a mode. initialize calls the script global
 * "gameSound" with the screen and that mode, then reads position, sizes, colors and a UI kind from
 * the returned table, loading a bitmap or animation for kinds 1 and 2. In mode 0, key 0 starts
 * music and closes, and key 1 just closes. In mode 1, keys move the volume in steps of 20, and
 * render draws a level meter whose step is computed the same way in updateFrame and render.
 * release frees any loaded graphic and then disposes the screen.
 */
package unnamed;

public final class SoundScreen extends BaseCanvas implements Scene
{
	private int                 mode;
	private SoundPlayer soundPlayer;
	private int                 originX;
	private int                 originY;
	private int                 width;
	private int                 height;
	private int                 increase;
	private int                 color;
	private int                 fillColor;
	private int                 uiType;
	/**
	 * Starts as the script's "UI" value; for uiType 1 or 2 it is replaced by the loaded Bitmap or
	 * Animation, which later casts rely on.
	 */
	private Object                UI;
	/**
	 * Set by packFrame in updateFrame and advanced by advanceFrame on every render of an
	 * animation.
	 */
	private int                 frameIndex;

	public SoundScreen(int menuMode)
	{
		setUpdatable(true);
		mode = menuMode;
		soundPlayer = GameManager.getInstance().getSoundPlayer();
	}

	public final void initialize()
	{
		GameManager manager = GameManager.getInstance();
		FunctionInstance function = (FunctionInstance)manager.getScriptVm().getGlobals().get("gameSound");
		LuaTable table = (LuaTable)manager.getScriptVm().call(function, this, new Long(mode), null);
		// On a null table every field keeps its default, so uiType stays 0 and render draws bars
		// sized from zeros.
		if (table != null)
		{
			originX = (int)Values.toLong(table.get("x")).longValue();
			originY = (int)Values.toLong(table.get("y")).longValue();
			uiType = (int)Values.toLong(table.get("UIType")).longValue();
			UI = table.get("UI");
			width = (int)Values.toLong(table.get("width")).longValue();
			height = (int)Values.toLong(table.get("height")).longValue();
			increase = (int)Values.toLong(table.get("increase")).longValue();
			color = (int)Values.toLong(table.get("color")).longValue();
			fillColor = (int)Values.toLong(table.get("fillColor")).longValue();
			// For kind 0 or any unknown kind, UI keeps the raw script value and nothing is loaded.
			switch (uiType)
			{
				case 0:
				break;

				case 1:
					UI = Bitmap.load((String)UI);
				break;

				case 2:
					UI = Animation.load((String)UI);
					updateFrame();
				break;

				default:
				break;
			}
		}
	}

	private void updateFrame()
	{
		GameManager manager = GameManager.getInstance();
		int vol = manager.getSoundPlayer().getVolume();
		if (vol < 0)
		{
			vol = 0;
		}
		// volume in steps of 20, a remainder of 5 or more counts as one more step
		int temp = vol % 20;
		int frame = vol / 20;
		// For example, volume 45 gives 45 / 20 = 2 with remainder 5, so frame 3; volume 44 leaves
		// remainder 4, so frame 2.
		if (temp >= 5)
		{
			frame++;
		}
		if (uiType == 2 && UI != null)
		{
			frameIndex = ((Animation)UI).packFrame(frame, 0);
		}
	}

	public final void handleKey(int key, int type)
	{
		// Events of type 1, 3 or 4 are ignored entirely.
		if (type == 1 || type == 3 || type == 4)
		{
			return;
		}
		GameManager manager = GameManager.getInstance();
		if (mode == 0)
		{
			if (key == 0)
			{
				manager.getSoundPlayer().play(true);
				manager.setMusicOn(true);
				close();
			}
			else if (key == 1)
			{
				close();
			}
		}
		else if (mode == 1)
		{
			switch (key)
			{
				case 0:
				case 1:
				case 2:
				case 53:
					close();
				break;

				case 3:
				case 52:
				{
					// No lower clamp is applied here; a result at or below zero stops the music
					// and clears the music flag, and a negative reading later displays as 0.
					int vol = manager.getSoundPlayer().getVolume() - 20;
					soundPlayer.setVolume(vol);
					if (vol <= 0)
					{
						soundPlayer.stop();
						manager.setMusicOn(false);
					}
					updateFrame();
				}
				break;

				case 4:
				case 54:
				{
					int vol = manager.getSoundPlayer().getVolume() + 20;
					if (vol > 100)
					{
						vol = 100;
					}
					// An index of -1 means nothing is playing, so raising the volume restarts
					// looping playback first.
					if (soundPlayer.getActiveIndex() == -1)
					{
						soundPlayer.play(true);
						manager.setMusicOn(true);
					}
					soundPlayer.setVolume(vol);
					updateFrame();
				}
				break;

				default:
				break;
			}
		}
	}

	public final void render(Graphics g)
	{
		super.render(g);
		if (mode == 1)
		{
			GameManager manager = GameManager.getInstance();
			int vol = manager.getSoundPlayer().getVolume();
			if (vol < 0)
			{
				vol = 0;
			}
			int temp = vol % 20;
			int frame = vol / 20;
			if (temp >= 5)
			{
				frame++;
			}
			int x = originX;
			int y = originY;
			switch (uiType)
			{
				case 0:
					// Bar i is raised by (i-1)*increase but is i*increase taller, so all five bars
					// share the bottom edge originY + height + increase; with frame 3, the first
					// three use fillColor.
					for (int i = 1; i <= 5; ++i)
					{
						if (i <= frame)
						{
							g.setColor(fillColor);
						}
						else
						{
							g.setColor(color);
						}
						g.fillRect(x, y, width - 1, height + i * increase);
						x += width;
						y -= increase;
					}
				break;

				case 1:
					((Bitmap)UI).draw(g, originX, originY, frame, 3);
				break;

				case 2:
					// The frame index is advanced before drawing, so each render shows the next
					// frame of the current level.
					frameIndex = ((Animation)UI).advanceFrame(frame, frameIndex);
					((Animation)UI).draw(g, originX, originY, frame, frameIndex, 0, false);
				break;

				default:
				break;
			}
		}
	}

	public final void release()
	{
		// The cast must match the type loaded in initialize for this uiType.
		if (uiType == 1)
		{
			((Bitmap)UI).release();
		}
		else if (uiType == 2)
		{
			((Animation)UI).release();
		}
		dispose();
	}
}
