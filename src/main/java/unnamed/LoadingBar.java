/*
 * A loading screen that draws a progress bar on every render and does one unit of work per render,
 * chosen by mode. The constructor passes itself to the script global gameLoad and reads the bar's
 * position, size and color from the returned table. Mode 0 loads one GAME_PRELOAD entry per render
 * and, after the last, runs three script chunks and closes. Mode 1 builds and loads a Level over
 * ten renders before showing it, and mode 2 only fills the bar over totalSteps renders.
 */
package unnamed;

public final class LoadingBar extends BaseCanvas implements Scene
{
	private int progress;
	private int totalSteps;
	private int randomSteps;
	private int mode;

	private int x;
	private int y;
	private int width;
	private int height;
	private int color;
	
	private LuaTable preloadRes;
	
	public LoadingBar(int mode, int totalSteps)
	{
		super();
		this.setUpdatable(true);
		this.mode = mode;
		this.totalSteps = totalSteps;
		// In mode 1, the render whose progress equals randomSteps is the one that calls loadLevel.
		this.randomSteps = RandomUtil.nextInt(7) + 2;
		GameManager game = GameManager.getInstance();
		FunctionInstance func = (FunctionInstance) game.getScriptVm().getGlobals().get("gameLoad");
		// If the script returns null, the geometry and color stay 0, so the bar is drawn with zero
		// size at the origin.
		LuaTable table = (LuaTable) game.getScriptVm().call(func, this, null, null);
		if (null != table)
		{
			this.x = (int) Values.toLong(table.get("x")).longValue();
			this.y = (int) Values.toLong(table.get("y")).longValue();
			this.width = (int) Values.toLong(table.get("width")).longValue();
			this.height = (int) Values.toLong(table.get("height")).longValue();
			this.color = (int) Values.toLong(table.get("color")).longValue();
		}
		if (this.mode == 0)
		{
			// Only mode 0 reads the preload list; in the other modes preloadRes stays null and is
			// never touched.
			this.preloadRes = (LuaTable) GameManager.getInstance().getScriptVm().getGlobals().get("GAME_PRELOAD");
		}
	}
	
	public final void render(Graphics g)
	{
		super.render(g);
		if (this.mode == 0)
		{
			GameManager game = GameManager.getInstance();
			// Lua tables start at 1, so progress + 1 is the entry for this render; progress 0
			// reads entry 1.
			String val = Values.toText(this.preloadRes.get(this.progress + 1));
			int size = this.preloadRes.length();
			// An entry with any other extension loads nothing, but it still counts as one step
			// below.
			if (val.endsWith(".xani"))
			{
				Animation.load(val);
			}
			else if (val.endsWith(".xmod"))
			{
				Bitmap.load(val);
			}
			else if (val.endsWith(".png"))
			{
				ResourceCache.loadImage(val);
			}
			this.progress += 1;
			g.setColor(this.color);
			g.drawRect(this.x, this.y, this.width, this.height);
			// The width is divided before multiplying: width 200 with 3 entries gives 66 per step,
			// so the full bar is 198 wide after the last entry.
			g.fillRect(this.x, this.y, (this.width/size) * this.progress, this.height);
			if (this.progress == size)
			{
				final String GAME_ITEM = "GameItem.luac";
				final String GLOBAL_FILE = "global.luac";
				final String GAME_TASK	= "GameTask.luac";
				
				ScriptEngine scriptVm = game.getScriptVm();
				scriptVm.call(ScriptEngine.loadChunk(GAME_ITEM, scriptVm.getGlobals()), null, null, null);
				scriptVm.call(ScriptEngine.loadChunk(GLOBAL_FILE, scriptVm.getGlobals()), null, null, null);
				scriptVm.call(ScriptEngine.loadChunk(GAME_TASK, scriptVm.getGlobals()), null, null, null);
				this.close();
			}
		}
		else if (this.mode == 1)
		{
			GameManager game = GameManager.getInstance();
			final int L_MAX = 10;
			// The check runs before drawing, so the render with progress 10 closes the bar and
			// switches to the level, yet still draws a full bar for that frame.
			if (this.progress >= L_MAX)
			{
				this.close();
				game.showScreen(game.getTask());
				game.setState(GameManager.STATE_RUNNING_GAME);
			}
			g.setColor(this.color);
			g.drawRect(this.x, this.y, this.width, this.height);
			// With width 200, each step adds 200 / 10 = 20 to the fill.
			g.fillRect(this.x, this.y, (this.width/L_MAX) * this.progress, this.height);
			if (this.progress == 0)
			{
				game.setTask(new Level());
			}
			else if (this.progress == this.randomSteps)
			{
				game.getTask().loadLevel(this.totalSteps);
			}
			this.progress += 1;
		}
		else if (this.mode == 2)
		{
			// As in mode 1, the render that reaches totalSteps closes the bar but still draws a
			// full bar.
			if (this.progress >= this.totalSteps)
			{
				this.close();
			}
			g.setColor(this.color);
			g.drawRect(this.x, this.y, this.width, this.height);
			g.fillRect(this.x, this.y, (this.width/this.totalSteps)*this.progress, this.height);
			this.progress += 1;
		}
	}

	public final void release() 
	{
		this.dispose();
	}
}
