package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * GameManager 类 - 游戏主管理器类
 * 实现了 Scene 接口，负责游戏的整体控制、状态管理和界面切换
 * 采用单例模式，确保全局唯一的管理实例
 */
public final class GameManager extends BaseCanvas implements Scene {

	/** 游戏管理器单例实例 */
	private static GameManager instance = new GameManager();

	// 游戏状态常量
	public static final byte STATE_TITLE_SCREEN = 0; // 标题界面
    public static final byte STATE_RUNNING_GAME = 1; // 游戏运行状态
    
    
	/** 游戏字符串资源表 */
	private static LuaTable strings;
	// 游戏核心组件
	private GameScreen canvas;              // 游戏画布
	private int state;                      // 当前游戏状态
	private Level task;                     // 当前关卡任务
	private SoundPlayer soundPlayer;        // 音乐播放
	private boolean musicOn;                // 为 true 时播放背景音乐
	private ScriptEngine scriptVm;          // 脚本虚拟机
	private Player player;                  // 玩家角色
	private static int frameCount = 0;
    /**
     * Flattened list of screens in drawing order, rebuilt by addScreen on each screen event.
     */
    private Vector components;//分屏元件
    private int drawStart;//第一个可显示的分屏元件的索引
    private int updateStart;//第一个可更新的分屏元件的索引
    private Scene currentScreen;//当前分屏
    private Scene pendingScreen;//要切换的分屏
	
	/**
	 * 私有构造函数 - 初始化管理器单例
	 */
	private GameManager() {
	}
    public final void initialize() {
	     // initialize() must run before render, update, showPause or handleEvent, since they use
	     // the vector, the player and the engine.
	     components =new Vector(2,2);
         soundPlayer = new SoundPlayer();
		scriptVm = new ScriptEngine(System.out, (byte) 0);
		GameFunctions.registerFunctions(scriptVm);
		// 加载界面脚本与字符串资源
		FunctionInstance script = 
                 ScriptEngine.loadChunk("GameUI.luac", scriptVm.getGlobals()); 
		// GameUI.luac runs first so its globals exist before string.luac builds the string table.
		scriptVm.call(script, null, null, null);
		 script = ScriptEngine.loadChunk("string.luac", scriptVm.getGlobals());
		strings = (LuaTable) scriptVm.call(script, null, null, null);
    }
    /**
     * 获取当前场景
     * @return 当前场景
     */
    public final Scene getCurrentScreen() {
        return currentScreen;
    }

	// 访问器方法
	/**
	 * 设置当前游戏状态
	 * @param stateId 新的状态ID
	 */
	public final void setState(int stateId){
        state=stateId;
    }

	/**
	 * 获取当前游戏状态
	 * @return 当前状态ID
	 */
	public final int getState() {
        return state;
    }

	/**
	 * 获取当前脚本引擎实例
	 * @return 脚本虚拟机引擎
	 */
	public final ScriptEngine getScriptVm() {
        return scriptVm;
    }

	/**
	 * 获取游戏管理器单例实例
	 * @return GameManager 单例实例
	 */
	public static GameManager getInstance() {
		return instance;
	}

	/**
	 * 获取当前游戏画布
	 * @return 当前 GameScreen 实例
	 */
	public final GameScreen getCanvas() {
		return canvas;
	}

	/**
	 * 设置游戏画布引用
	 * @param canvas 要设置的 GameScreen 实例
	 */
	public final void setCanvas(GameScreen canvas) {
		this.canvas = canvas;
	}

	/**
	 * 获取当前关卡任务
	 * @return 当前 Level 实例
	 */
	public final Level getTask() {
		return task;
	}

	/**
	 * 设置当前关卡任务
	 * @param task 要设置的 Level 实例
	 */
	public final void setTask(Level task) {
		this.task = task;
	}
	/**
	 * 设置当前玩家
	 * @param player 要设置的玩家实例
	 */
	public final void setPlayer(Actor player) {
		this.player = (Player) player;
	}

	/**
	 * 获取当前玩家
	 * @return 当前 Player 实例
	 */
	public final Player getPlayer() {
		return player;
	}

	/**
	 * 获取音乐播放
	 * @return 音乐播放实例
	 */
	public final SoundPlayer getSoundPlayer() {
		return soundPlayer;
	}


	/**
	 * 检查是否播放背景音乐
	 * @return 如果播放背景音乐返回 true，否则返回 false
	 */
	public final boolean isMusicOn() {
		return musicOn;
	}

	/**
	 * 设置是否播放背景音乐
	 * @param flag 如果设置为 true，表示播放背景音乐；否则不播放
	 */
	public final void setMusicOn(boolean flag) {
		musicOn = flag;
	}
    public final void handlePointer(int x, int y) {
        handleKey(x, y);
    }

    /**
     * An event goes to the last screen in drawing order that takes input: a dialog pushed on a
     * screen gets it instead of its owner, a root child added after the level (ScreenShake) before
     * the level, and decorative components, which clear takesInput, are passed over. A screen that
     * takes input without overriding handleKey swallows the event (the preload bar).
     */
    public final void handleKey(int param, int type) {
        for (int i = components.size() - 1; i >= 0; i--) {
            BaseCanvas component = (BaseCanvas) components.elementAt(i);
            if (component.takesInput) {
                component.handleKey(param, type);
                return;
            }
        }
    }

    /**
     * 添加新场景到场景列表，同时更新可渲染和可更新场景的索引
     * 此方法用于动态向场景管理系统中添加新的场景对象，并维护场景渲染和更新的优先级顺序
     * 
     * @param s 要添加的新场景对象，实现了 Scene 接口
     *          如果 s 为 this 本身，则不会被添加到列表中以避免递归添加
     */
    private void addScreen(Scene s)
    {
        // 将新场景添加到场景列表中，如果不是自身引用
        if (s != this)
        {
            components.addElement(s);  // 将场景添加到Vector中
            // 如果场景可渲染，更新渲染起始索引以包含此场景
            if (s.isDone())
            {
                // Only the last screen marked by isDone is kept as drawStart, so screens below it
                // in the list are not drawn.
                drawStart = components.size() - 1;
            }
            // 如果场景可更新，更新更新起始索引以包含此场景
            if (s.isActive())
            {
                // Likewise, updating starts at the last screen marked by isActive, which freezes
                // the screens beneath it.
                updateStart = components.size() - 1;
            }
        }

        // 递归处理该新场景中的子场景项（如果存在）
        if (s.getItems() != null && !s.getItems().isEmpty())
        {
            // 遍历场景的所有子项，递归添加它们的场景对象
            for (int i = 0; i < s.getItems().size(); i++)
            {
                // Child screens are added depth-first after their parent, so children draw above
                // and after it.
                addScreen((Scene) s.getItems().elementAt(i));
            }
        }
    }
    /**
     * 渲染所有子屏幕
     * @param graphics 图形上下文
     */
    public final void render(Graphics graphics)
    {
        graphics.setColor(0);
        // Clears the whole 240x320 screen each frame before the screens draw on top.
        graphics.fillRect(0,0,240,320);
        Vector components = this.components; // a screen event during the loop builds a new list
        for(int i=drawStart; i<components.size(); i++)
        {
            Scene component=(Scene)components.elementAt(i);
            component.render(graphics);
        }
    }
    
    /**
     * 更新所有子屏幕
     */
    public final void update()
    {
        Vector components = this.components; // a screen event during the loop builds a new list
        for (int i = updateStart; i <components.size(); i++)
        {
            Scene component = (Scene)components.elementAt(i);
            component.update();
        }
		// frameCount increases once per update call and is static, so it is shared across the
		// whole game.
		frameCount++;
    }
	/**
	 * 显示暂停画面
	 */
	public final void showPause()
    {
        if (currentScreen == null)
        {
			soundPlayer.stop();
            currentScreen = new PauseScreen();
            pushChild(currentScreen);
        }
    }

	 public static int getFrameCount() {
        return frameCount;
    }
    /**
     * 处理屏幕事件
     * @param type 事件类型
     * @param source 事件源
     * @param data 事件数据
     */
    public final void handleEvent(int type, Object source, Object data)
    {
        switch(type)
        {
        case 0:
			// The screen list is rebuilt from the scene tree on every event, and drawStart is
			// reset, and so is updateStart; the loops in render and update keep the old list.
			components = new Vector(2, 2);
            drawStart = 0;
            updateStart = 0;
            addScreen(this);
            // data must be an Integer for event type 0, or the cast throws.
            int transition = ((Integer)data).intValue();
            if (transition == 0)
            {
                if (source == currentScreen)
                {
                        // When the current pause screen finishes, a loading bar becomes the
                        // pending screen.
                        pendingScreen = new LoadingBar(2, 50);
					pushChild(pendingScreen); 
                }
                else 
                if (source == pendingScreen) 
                {
                    // When the pending screen finishes, both references are cleared, so showPause
                    // can create a pause screen again.
                    currentScreen = null;
                    pendingScreen = null;
                    if(musicOn)
                        soundPlayer.play(true);
                }
            }
            break;
        }
    }  
	public static boolean hasSavedGame() {
		boolean result = false;
		DataInputStream dis = null;
		// A save is counted only when the record can be opened, and the stream is closed right
		// after.
		dis = RandomUtil.readRecord("TM_firegame");
		result = dis != null;
		try {
			if (dis != null) {
				dis.close();
			}
		} catch (Exception e) {
		}
		return result;
	}

	public final void saveGame() {
		if (player == null) {
			return;
		}
 
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			// The field order and widths form the save format; loadGame must read them in exactly
			// this order.
			dos.writeBoolean(this.player.autoRepeat);
			dos.writeByte(this.player.spinState);
			dos.writeByte(this.player.getSpeedLevel());
			dos.writeShort(this.player.getHp());
			dos.writeShort(this.player.getMaxHp());
			dos.writeShort(this.player.getMp());
			dos.writeShort(this.player.getMaxMp());
			dos.writeInt(this.player.getScore());
			dos.writeInt(this.player.getSpentScore());
			dos.writeByte(this.player.getTier());
			dos.writeShort(this.player.getBonusFlags());
			dos.writeInt(this.player.getUnlockBits());
			dos.writeInt(this.player.getLives());
			dos.writeInt(this.player.getTimer());
			dos.writeInt(this.player.getHealth());

 
			// Counts are written as single bytes, so lists of more than 127 entries would wrap and
			// no longer load correctly.
			byte menuCount = (byte) this.player.getMenuItems().size();
			dos.writeByte(menuCount);
			for (int i = 0; i < this.player.getMenuItems().size(); i++) {
				Weapon item = (Weapon) this.player.getMenuItems().elementAt(i);
				dos.writeBoolean(item.isUsed());
				dos.writeInt(item.getAmmo());
			}

			byte scoreCount = (byte) this.player.getItemCounts().size();
			dos.writeByte(scoreCount);
			for (int i = 0; i < this.player.getItemCounts().size(); i++) {
				dos.writeInt(((Integer) this.player.getItemCounts().elementAt(i)).intValue());
			}

			byte boxCount = (byte) this.player.getSlots().size();
			dos.writeByte(boxCount);
			for (int i = 0; i < this.player.getSlots().size(); i++) {
				PageData ball = (PageData) this.player.getSlots().elementAt(i);
				dos.writeInt(ball.getId());
				dos.writeInt(ball.getStatus());
				dos.writeInt(ball.getParam());
				dos.writeBoolean(ball.isVisible());
			}

			// The record is written from the buffer before dos is closed; DataOutputStream writes
			// directly into baos, so nothing is lost.
			RandomUtil.writeRecord("TM_firegame", baos);
			dos.close();
		} catch (Exception ex) {
		}
	}

	public static void loadGame(Player target) {
		if (target == null) {
			return;
		}
 
		try {
			DataInputStream dis = RandomUtil.readRecord("TM_firegame");

			if (dis == null) {
				return;
			}

			target.autoRepeat = dis.readBoolean();
			target.spinState = dis.readByte();
			target.setSpeedLevel(dis.readByte());
			target.setHp(dis.readShort());
			target.setMaxHp(dis.readShort());
			target.setMp(dis.readShort());
			target.setMaxMp(dis.readShort());
			target.setScore(dis.readInt());
			target.setSpentScore(dis.readInt());
			target.setTier(dis.readByte());
			target.setBonusFlags(dis.readShort());
			target.setUnlockBits(dis.readInt());
			target.setLives(dis.readInt());
			target.setTimer(dis.readInt());
			target.setHealth(dis.readInt());

			// Existing Weapon entries are updated by index, so the target must already hold at
			// least menuCount weapons.
			byte menuCount = dis.readByte();
			for (int i = 0; i < menuCount; i++) {
				Weapon item = (Weapon) target.getMenuItems().elementAt(i);
				item.setUsed(dis.readBoolean());
				item.setAmmo(dis.readInt());
			}

			// Item counts and slots are replaced, while weapons are updated in place.
			target.getItemCounts().removeAllElements();
			byte boxCount = dis.readByte();
			for (int i = 0; i < boxCount; i++) {
				target.getItemCounts().addElement(new Integer(dis.readInt()));
			}

			target.getSlots().removeAllElements();
			byte ballCount = dis.readByte();
			for (int i = 0; i < ballCount; i++) {
				PageData box = new PageData();
				box.setId(dis.readInt());
				box.setStatus(dis.readInt());
				box.setParam(dis.readInt());
				box.setVisible(dis.readBoolean());
				target.putSlot(box);
			}

			dis.close();
		} catch (Exception ex) {
			// A save that is truncated or mismatched stops partway and leaves the target partly
			// updated.
			System.out.println("载入游戏异常");
		}
	}
public final void resetPlayer()
        {
            if (player.getActions() != null)
            {
                player.getActions().cancel();
            }
            // The saved progress is loaded into the current player first, so the settings kept
            // below come from the save.
            loadGame(player);// 从存档读取进度
            byte speed = player.getSpeedLevel();// 记录速度等级
            boolean flag = player.autoRepeat;
            byte spinState = player.spinState;
            // The record is deleted and the player cleared; the createPlayer script is expected to
            // set a new player through setPlayer, or the next line throws.
            player = null;
            RandomUtil.deleteRecord("TM_firegame");
            // 调用脚本重新创建玩家
            FunctionInstance root = (FunctionInstance) scriptVm.getGlobals().get("createPlayer");
            scriptVm.call(root, null, null, null);
            player.setSpeedLevel(speed);// 还原速度等级
            player.autoRepeat = flag;
            player.spinState = spinState;
            // Only speed level, autoRepeat and spin state survive into the new save.
            saveGame();// 写入进度
        }
       
        /**
         * 根据页码显示游戏页面
         * @param pageNum 页面编号，为0时重置状态并播放背景音乐
         */
        public final void showPage(int pageNum)
        {
            if (pageNum == 0)
            {
                state = STATE_TITLE_SCREEN;  // 设置状态为标题画面
                // 播放游戏背景音乐
                if(musicOn)
                soundPlayer.play(true);
            }
                // This runs for every page number, including 0.
                SystemMenuScreen screen = new SystemMenuScreen(pageNum);  // 创建菜单界面
                screen.initialize();  // 初始化界面
                pushChild(screen);  // 显示界面
        }
        /**
         * 显示指定屏幕
         * @param screen 要显示的屏幕
         */
        public final void showScreen(Scene screen)
        {
            state=STATE_TITLE_SCREEN;
            pushChild(screen);
        }
        /**
         * 开始指定关卡
         * @param chapterIndex 关卡章节索引
         */
        public final void startLevel(int chapterIndex)
        {
            // 停止当前音乐
            if (soundPlayer != null)
            {
                soundPlayer.stop();  // 停止当前音乐
            }

            state = STATE_RUNNING_GAME;  // 设置状态为游戏运行中

            if (player != null)
            {
                player.resetStats();
                
                if (player.getActions() != null)
                {
                    player.getActions().cancel();
                }
            }
            // The current and pending screens are cleared here so a stale title or loading
            // transition cannot fire after the level loads.
            dispose();
            currentScreen = null;
            pendingScreen = null;
            task = null;
			canvas.reset();
			pushChild(new LoadingBar(1, chapterIndex));
            // The old level's objects are released above, and a collection is requested before
            // loading.
            System.gc();
        }
        /**
         * 显示游戏菜单界面
         */
        public final void showGameMenu()
        {
            GameMenuScreen menu = new GameMenuScreen();
			pushChild(menu);
        }
        /**
         * 显示设置界面
         */
        public final void showSettings(int screenType)
        {
            SoundScreen sound = new SoundScreen(1);
			sound.initialize();
            pushChild(sound);
        }
		
		public final void showLevelSelect() {
			MapScreen selectChapter = new MapScreen();
			selectChapter.enter();
			pushChild(selectChapter);
			checkTask(selectChapter, -1);
		}

		public final void showHelp(int page) {
			HelpScreen help = new HelpScreen(page);
			help.loadContent();
			pushChild(help);
        }

		public final void showExit(int mode) {
			ExitScreen exit = new ExitScreen(0);
			exit.initialize();
			pushChild(exit);
        }

        public final void showResults(boolean victory)
        {
            ResultScreen results = new ResultScreen(victory);
            results.initialize();
			pushChild(results);
        }
		
		/**
		 * 检查任务
		 * @param screen 当前任务屏幕
		 * @param chapterIndex 关卡编号
		 */
		public final void checkTask(Scene screen, int chapterIndex) {
			FunctionInstance function = (FunctionInstance) scriptVm.getGlobals().get("taskCheck");
			if (function != null) {
				// The chapter index is boxed as a Long to pass a number to the script; -1 is used
				// from the level-select screen.
				scriptVm.call(function, screen, new Long(chapterIndex), null);
			}
		}
        /**
         * 退出游戏
         */
        public final void exitGame()
        {
            // 保存游戏进度
            saveGame();
            
            // 通知应用程序销毁事件
            canvas.getMidlet().notifyDestroyed();
        }
       
		/**
         * 根据键值获取本地化字符串
         * @param key 字符串索引键
         * @return 对应的字符串，如果索引有效则返回对应字符串，否则返回null
         *
         * 该函数从本地化字符串表中获取指定键对应的字符串值。
         */
        public static String getString(int key) {
			// Only keys greater than length() are rejected; a key of 0 or less still reaches the
			// table lookup.
			if (strings == null || key > strings.length()) {
				return null;
			}
 
			return Values.toText(strings.get(key));
		}
}
