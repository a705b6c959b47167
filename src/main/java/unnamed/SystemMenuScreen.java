/*
 * Shows a script-defined system menu in one of two modes. initialize calls the Lua global gameMenu
 * with this screen and the mode, then copies the returned table's layout, colors, bar style and
 * items into fields and three parallel Vectors that handleKey and render read. handleKey turns
 * touches into key actions, moves a selection through a scrolling window of visibleRows rows and
 * runs the chosen item, opening MessageBox dialogs where a choice needs confirming. render draws
 * the visible rows and advances animated bars, handleEvent acts on the dialog's answer, and
 * release frees the bar resource.
 */
package unnamed;

import java.util.Vector;

public final class SystemMenuScreen extends BaseCanvas implements Scene
{
	/**
	 * Mode selects the item actions and the row offset, and is also passed to the script.
	 */
	private int					mode;

	/**
	 * 0 keeps the script value without drawing it, 1 holds a Bitmap and 2 an Animation.
	 */
	private int					barType;
	private Object				barPainter;

	/**
	 * Parallel lists indexed by item position; for bar type 2 each value packs a frame id in the
	 * high 16 bits and its frame state in the low 16.
	 */
	private Vector				labels;
	private Vector				normalValues;
	private Vector				selectedValues;

	private int					maxLabelWidth;

	private int					rowHeight;
	/**
	 * Both are bytes, which limits item positions to 0..127.
	 */
	private byte				selectedIndex;
	private byte				firstVisible;
	private int					originX;
	private int					originY;
	/**
	 * Normal item color in the low 32 bits, selected color in the high 32.
	 */
	private long				colors;
	private byte				visibleRows;
	private byte				align;
	private Scene				dialog;

	public SystemMenuScreen(int mode)
	{
		setUpdatable(true);

		this.mode = mode;
		labels = new Vector(2, 2);
		selectedValues = new Vector(2, 2);
		normalValues = new Vector(2, 2);
		maxLabelWidth = 0;
	}

	public final void initialize()
	{
		// 根据页面类型创建菜单内容。
		GameManager instance = GameManager.getInstance();
		LuaTable _G = instance.getScriptVm().getGlobals();
		FunctionInstance menuFunction = (FunctionInstance) _G.get("gameMenu");

		// The returned table holds the layout fields by name and the menu items in its array part,
		// read below from index 1 to length().
		LuaTable menu = (LuaTable) instance.getScriptVm().call(menuFunction, this, new Long(mode), null);

		originX = (int) Values.toLong(menu.get("x")).longValue();
		originY = (int) Values.toLong(menu.get("y")).longValue();
		rowHeight = (int) Values.toLong(menu.get("height")).longValue();
		
		int type = (int) Values.toLong(menu.get("bartype")).longValue();
		Object bar = menu.get("bar");
		long color1 = Values.toLong(menu.get("ItemColor")).longValue();
		long color2 = Values.toLong(menu.get("ItemChoseColor")).longValue();
		// Example: ItemColor 0x112233 and ItemChoseColor 0xAABBCC pack to 0x00AABBCC00112233;
		// render takes the low 24 bits of each half.
		long colors = (color2 << 32) & 0xffffffff00000000L | color1;
		barType = type;
		this.colors = colors;
		if (barType == 0)
		{
			barPainter = bar;
		} 
		else if (barType == 1)
		{
			// Types 1 and 2 need "bar" to be a resource name string.
			barPainter = Bitmap.load((String) bar);
		} 
		else if (barType == 2)
		{
			barPainter = Animation.load((String) bar);
		}

		align = (byte) Values.toLong(menu.get("align")).longValue();

		int count = menu.length();
		for (int index = 1; index <= count; index++)
		{
			LuaTable item = (LuaTable) menu.get(index);

			String name = Values.toText(item.get("name"));
			int barId = (int) Values.toLong(item.get("barid")).longValue();
			int selected = (int) Values.toLong(item.get("selected")).longValue();

			// The widest label sets the tap area width and, for align 1, the bar offset.
			int length = TextPanel.textWidth(name);
			if (maxLabelWidth < length)
			{
				maxLabelWidth = length;
			}

			labels.addElement(name);
			int barId_ = barId;

			if (barType == 2)
			{
				// Example: barid 3 packs to 0x00030000 OR packFrame(3, 0), the animation's
				// starting state.
				barId_ = ((barId_) << 16) & 0xffff0000;
				barId_ |= ((Animation) barPainter).packFrame(barId, 0);
			}

			normalValues.addElement(new Integer(barId_));

			int selected_ = selected;

			if (barType == 2)
			{
				selected_ = ((selected_) << 16) & 0xffff0000;
				selected_ |= ((Animation) barPainter).packFrame(selected, 0);
			}

			selectedValues.addElement(new Integer(selected_));
		}

		// Rows fit between originY and a bottom strip one text line high on a 320-pixel screen:
		// originY 100, lineHeight 20 and rowHeight 30 give 200/30 = 6. A rowHeight of 0 would
		// divide by zero.
		this.visibleRows = (byte) ((320 - originY - TextPanel.lineHeight) / rowHeight);
	}

	public final void handleKey(int keyCode1, int keyCode2)
	{

		// Kinds 1, 3 and 4 are ignored; any kind other than 2 uses keyCode1 directly as the
		// action.
		if (keyCode2 == 1 || keyCode2 == 4 || keyCode2 == 3)
		{
			return;
		}

		GameManager gameManager = GameManager.getInstance();
		int action = keyCode1;

		if (keyCode2 == 2)
		{
			// A touch packs x in the high and y in the low 16 bits of keyCode1.
			int x = (keyCode1 >> 16) & 0xffff;
			int y = keyCode1 & 0xffff;

			// 操作触屏变换到直接按键事件。
			if (y > (320 - TextPanel.lineHeight))
			{
				// 按键在底边，因此按下了左键或右键。
				if (x <= (TextPanel.sampleWidth << 2))
				{
					// Up to four sample widths from the left act as action 0 (confirm) and from
					// the right of a 240-pixel width as action 1 (back); a touch in between keeps
					// the packed value as the action.
					action = 0;
				}
				else if (x >= (240 - (TextPanel.sampleWidth << 2)))
				{
					action = 1;
				}
			}
			else
			{
				// 按钮在菜单文字的区域内，因此按下了某个菜单文字。
				int tapWidth = maxLabelWidth;
				if (tapWidth <= 0)
				{
					// 如果银幕当中完全没有菜单文字，
					// 假设点击区域的宽度为80个像素。
					tapWidth = 80;
				}
				// Only taps within half the tap width on either side of originX select a row.
				if ((originX - (tapWidth >> 1)) <= x && x <= (originX + (tapWidth >> 1)))
				{
					int id;

					if (mode == 0)
					{
						// Mode 0 shifts the tap 12 pixels down before dividing: with originY 100
						// and rowHeight 30, y 125 gives row 1 in mode 0 but row 0 in mode 1.
						id = ((y - originY + 12) / rowHeight);
					}
					else
					{
						id = ((y - originY) / rowHeight);
					}

					// Rows count from the first visible label, as render draws them.
					if (id >= 0)
					{
						id += firstVisible;
					}

					// A tap past the last item leaves the action unchanged; a hit selects the item
					// and confirms it at once as action 53.
					if (id < labels.size())
					{
						selectedIndex = (byte) id;
						action = 53;
					}
				}
			}
		}

		switch (action)
		{
		case 3:
		case 5:
		case 50:
		case 52:
		{
			// Stepping above the first item wraps to the last and scrolls so it is the bottom
			// visible row: with 8 items and 6 rows, firstVisible becomes 2.
			selectedIndex--;

			if (selectedIndex < 0)
			{
				selectedIndex = (byte) (labels.size() - 1);
				firstVisible = (byte) (selectedIndex - visibleRows + 1);
				if (firstVisible < 0)
				{
					firstVisible = 0;
				}
			}
			// Otherwise the window scrolls up one row when the selection leaves its top.
			if (selectedIndex < firstVisible)
			{
				firstVisible--;
			}

			updateSelected(selectedIndex);
		}
			break;
		case 4:
		case 6:
		case 54:
		case 56:
		{
			// Moving past the last item wraps to the first and resets the window; otherwise the
			// window scrolls down one row when the selection passes its bottom.
			selectedIndex++;

			if (selectedIndex >= labels.size())
			{
				selectedIndex = 0;
				firstVisible = 0;
			}

			if (selectedIndex >= (firstVisible + visibleRows))
			{
				firstVisible++;
			}

			updateSelected(selectedIndex);
		}
			break;
		case 0:
		case 2:
		case 53:
		{
			// The selected index maps to a fixed action in each mode; indexes without a case do
			// nothing.
			if (mode == 0)
			{
				switch (selectedIndex)
				{
				case 0:
				{
					// With a save present a dialog asks first and handleEvent starts the new game
					// on answer 0; without one the game starts at once.
					if (GameManager.hasSavedGame())
					{
						this.dialog = new MessageBox(
								2,
								106,
								GameManager.getString(73),
								GameManager.getString(49),
								GameManager.getString(50), 5034997);
						pushChild(this.dialog);
					}
					else
					{
						close();

						gameManager.resetPlayer();
						gameManager.showLevelSelect();
					}
				}
					break;
				case 1: // 读取游戏存档
				{
					// Loading fills the existing player from the save before opening level select;
					// without a save only a message is shown.
					if (GameManager.hasSavedGame())
					{
						close();
						// 恢复游戏主角
						GameManager.loadGame(gameManager.getPlayer());
						GameManager.getInstance().showLevelSelect();
					}
					else
					{
						this.dialog = new MessageBox(20,
								106, GameManager.getString(75), null, null,
								5034997);
						pushChild(this.dialog);
					}

				}
					break;
				case 2:
					gameManager.showSettings(1);
					break;
				case 3:
					gameManager.showHelp(0);
					break;
				case 4:
					gameManager.showHelp(1);
					break;
				case 5:
					gameManager.showExit(0);
					break;
				}
			}
			else if (mode == 1)
			{
				switch (selectedIndex)
				{
				case 0:
				{
					close();
				}
					break;
				case 1:
				{
					gameManager.showSettings(1);
				}
					break;
				case 2:
					gameManager.showHelp(0);
					break;
				case 3:
					// Answer 0 to this dialog is handled in handleEvent, which closes the level
					// and returns to page 0.
					this.dialog = new MessageBox(2, 106,
							GameManager.getString(74), GameManager.getString(49),
							GameManager.getString(50), 5034997);
					pushChild(this.dialog);
					break;
				case 4:
					gameManager.showExit(0);
					break;
				}
			}
		}
			break;

		case 1:
		case 8:
		{
			// Mode 0 opens the exit screen instead of closing.
			if (mode != 0)
			{
				close();
				return;
			}
			if (mode == 0)
			{
				gameManager.showExit(0);
				return;
			}
		}
			break;

		case 35:
		{
			// The game screen's pending keys are compared with fixed strings to set the player's
			// hp or score or to save the game; nothing happens without a player.
			if (mode == 1)
			{
				// 作弊
				GameScreen gameScreen = gameManager.getCanvas();
				char[] num = gameScreen.input.peekKeys();
				StringBuffer sb = null;
				Player player = gameManager.getPlayer();
				if (player != null)
				{
					sb = new StringBuffer();
					sb.append(num);
					if (sb.toString().compareTo("824926") == 0)
					{
						player.setHp(10000);
					}
					if (sb.toString().compareTo("*#07#") == 0)
					{
						player.setHp(10000);
						return;
					}
					if (sb.toString().compareTo("*#08#") == 0)
					{
						player.setScore(10000);
						return;
					}
					if (sb.toString().compareTo("*#09#") == 0)
					{
						gameManager.saveGame();
						return;
					}

				}
			}
		}

		}
	}

	/**
	 * For animated bars, restarts the item's selected animation from its first state while keeping
	 * its frame id; other bar types are left alone.
	 */
	private void updateSelected(int id)
	{
		if (barType == 2)
		{
			Animation icon = (Animation) this.barPainter;
			int id_ = ((Integer) this.selectedValues.elementAt(id)).intValue();
			int id__ = (id_ >> 16) & 0xffff;
			id_ = id__;
			id_ = ((id_) << 16) & 0xffff0000;
			id_ |= icon.packFrame(id__, 0);
			this.selectedValues.setElementAt(new Integer(id_), id);
		}
	}

	public final void render(Graphics graphics)
	{
		// The base canvas draws first, so the menu rows lie on top.
		super.render(graphics);
		
		int row;
		for (row = 0; row < this.visibleRows; row++)
		{
			// Stops once the window runs past the last item.
			if (firstVisible + row >= labels.size())
			{
				break;
			}
			
			int barX = originX;
			// Text and the align offset apply only when some label has width. Align 1 puts the bar
			// one row height left of the centered text block: originX 120, maxLabelWidth 80 and
			// rowHeight 30 give 50; align 4 puts it one row height left of originX.
			if (maxLabelWidth > 0)
			{
				if (align == 1)
				{
					barX = (originX - (maxLabelWidth >> 1) - rowHeight);
				}
				else if (align == 4)
				{
					barX = (originX - rowHeight);
				}

				int textX = originX;
				int textY = originY + row * this.rowHeight;

				int textId = firstVisible + row;

				String text = (String) labels.elementAt(textId);

				// Blank labels get no text but still get a bar.
				if (text != null && !text.trim().equals(""))
				{
					if (selectedIndex == textId)
					{
						long textColor = ((this.colors >> 32) & 0x00ffffff);
						// The highlighted label loses its style codes and takes the selected color
						// from the high half of colors.
						text = TextPanel.stripStyleCodes(text);
						TextPanel.drawStyledText(graphics, text, textX, textY,
							textColor, align);
					}
					else
					{
						TextPanel.drawStyledText(graphics, text, textX, textY,
							this.colors & 0x00ffffff, align);
					}
				}
			}

			int barY = originY + row * this.rowHeight;

			int labelId = firstVisible + row;
			int imageId;

			boolean flag = selectedIndex == labelId;

			// Bar type 0 draws nothing.
			if (barType == 1)
			{
				if (flag)
				{
					imageId = ((Integer) this.selectedValues.elementAt(labelId)).intValue();
				}
				else
				{
					imageId = ((Integer) this.normalValues.elementAt(labelId)).intValue();
				}
				((Bitmap) this.barPainter).draw(graphics, barX, barY, imageId, 20);
			} 
			else
			{
				if (barType == 2)
				{
					Animation icon = (Animation) this.barPainter;
					if (flag)
					{
						int value = ((Integer) this.selectedValues.elementAt(labelId)).intValue();
						short frameState = (short) value;
						int frameId = (value >> 16) & 0xffff;

						// Each render advances the row's animation one step and stores the packed
						// state back, so the next render continues from it; selected and normal
						// values keep separate states.
						frameState = icon.advanceFrame(frameId, frameState);

						icon.draw(graphics, barX, barY, frameId, frameState, 0, false);

						imageId = (frameId);
						imageId = ((imageId) << 16) & 0xffff0000;
						imageId |= frameState;
						this.selectedValues.setElementAt(new Integer(imageId), labelId);

					}
					else
					{
						int value = ((Integer) this.normalValues.elementAt(labelId)).intValue();
						short frameState = (short) value;
						int frameId = (value >> 16) & 0xffff;
						frameState = icon.advanceFrame(frameId, frameState);

						icon.draw(graphics, barX, barY, frameId, frameState, 0, false);

						imageId = (frameId);
						imageId = ((imageId) << 16) & 0xffff0000;
						imageId |= frameState;
						this.normalValues.setElementAt(new Integer(imageId), labelId);

					}
				}
			}
		}
    }

	public final void handleEvent(int type, Object source, Object parameters)
	{
		super.handleEvent(type, source, parameters);

		// Only type 1 events from this screen's own dialog are acted on.
		if (type != 1)
		{
			return;
		}

		if (source == this.dialog)
		{
			// Answer 0 starts a new game in mode 0; in other modes it closes the level, disposes
			// the manager and shows page 0. The menu closes in both cases.
			if (((Integer) parameters).intValue() == 0)
			{
				GameManager gameManager = GameManager.getInstance();

				if (mode == 0)
				{
					gameManager.resetPlayer();
					gameManager.showLevelSelect();
				}
				else
				{
					Level scene = gameManager.getTask();
					if (scene != null)
					{
						scene.close();
					}
					gameManager.dispose();
					gameManager.showPage(0);
				}
				close();
			}
		}
	}

	public final void release()
	{
		// Frees the bar resource that matches barType before disposing the canvas.
		if (barType == 1)
		{
			((Bitmap) barPainter).release();
		}
		else if (barType == 2)
		{
			((Animation) barPainter).release();
		}
		dispose();
	}

}
