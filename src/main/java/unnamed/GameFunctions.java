/*
 * Exposes native game functions to a Lua-style script engine as members of a global table named
 * "game", with one GameFunctions object per function whose index picks a branch in call.
 * registerFunctions builds the shared instance table once through initInstances, then stores each
 * instance under the name at the same position in commandNames. The index constants, commandNames
 * and the switch in call must therefore stay aligned. call reads its arguments from the CallFrame
 * locals and acts on the game through the GameManager singleton (current level, player, canvas,
 * sound player). It pushes its results onto the frame and returns how many it pushed, and the
 * larger branches go to private static helpers that keep this same frame-in, count-out contract.
 * Several helpers take an optional leading scene argument and fall back to the current level when
 * the script passes only one argument.
 */
package unnamed;

/**
 * 脚本中 game 表下的游戏函数
 */
public final class GameFunctions implements NativeCall {
    /*
     * 函数编号
     */
    private static final int game_createActor = 0; // 创建 Actor 对象
    private static final int game_getInfo = 1; // 得到Actor信息
    private static final int game_getActor = 2; // 从关卡中得到相应的Actor
    private static final int game_setCommand = 3;
    private static final int game_scheduleCommand = 4;
    private static final int game_stopCommand = 5;
    private static final int game_loadMap = 6;
    private static final int game_mapLoopScroll = 7;
    private static final int game_stopMapLoopScroll = 8;
    private static final int game_setCameraFocus = 9;
    private static final int game_setWinEffect = 10; // 设置屏幕特技
    private static final int game_sceneEffect = 11;
    private static final int game_addComponent = 12;
    private static final int game_removeComponent = 13;
    private static final int game_loadTitle = 14;
    private static final int game_loadSound = 15;
    private static final int game_dialog = 16;
    private static final int game_tip = 17;
    private static final int game_getDeviceInfo = 18; // 获取设备信息
    private static final int game_getPlayerInfo = 19;
    private static final int game_getPlayerExtInfo = 20;
    private static final int game_getPlayerGunInfo = 21;
    private static final int game_isHaveMap = 22;
    private static final int game_getKillRecord = 23; // 得到杀怪记录
    private static final int game_awardPlayer = 24; // 给玩家奖励
    private static final int game_gameOver = 25; // 游戏结束
    private static final int game_getTasks = 26;
    private static final int game_setTask = 27;
    private static final int game_enterGame = 28; // 进入游戏
    /**
     * Indexed by the game_* constants, which run from 0 to 28 without gaps. Its length fixes how
     * many instances are built and registered, so adding a function needs a new constant, a name
     * here, a larger array size and a matching case in call.
     */
    private static final String[] commandNames; // 函数名称队列

    /**
     * Built lazily by initInstances and then shared by every engine passed to registerFunctions.
     * Slot i always holds the instance whose index is i.
     */
    private static GameFunctions[] instances; // 函数实例表
    /**
     * Set once by the constructor. It selects the case run by call and the name printed by
     * toString.
     */
    private int index; // 函数编号

    // 函数名表
    static {
        // The size must be the highest constant plus one. A slot that is never assigned stays
        // null, and registerFunctions would still read it.
        commandNames = new String[29];
        commandNames[GameFunctions.game_createActor] = "createActor";
        commandNames[GameFunctions.game_getInfo] = "getInfo";
        commandNames[GameFunctions.game_getActor] = "getActor";
        commandNames[GameFunctions.game_setCommand] = "setCommand";
        commandNames[GameFunctions.game_scheduleCommand] = "scheduleCommand";
        commandNames[GameFunctions.game_stopCommand] = "stopCommand";
        commandNames[GameFunctions.game_loadMap] = "loadMap";
        commandNames[GameFunctions.game_mapLoopScroll] = "mapLoopScroll";
        commandNames[GameFunctions.game_stopMapLoopScroll] = "stopMapLoopScroll";
        commandNames[GameFunctions.game_setCameraFocus] = "setCameraFocus";
        commandNames[GameFunctions.game_setWinEffect] = "setWinEffect";
        commandNames[GameFunctions.game_sceneEffect] = "sceneEffect";
        commandNames[GameFunctions.game_addComponent] = "addComponent";
        commandNames[GameFunctions.game_removeComponent] = "removeComponent";
        commandNames[GameFunctions.game_loadTitle] = "loadTitle";
        commandNames[GameFunctions.game_loadSound] = "loadSound";
        commandNames[GameFunctions.game_dialog] = "dialog";
        commandNames[GameFunctions.game_tip] = "tip";
        commandNames[GameFunctions.game_getDeviceInfo] = "getDeviceInfo";
        commandNames[GameFunctions.game_getPlayerInfo] = "getPlayerInfo";
        commandNames[GameFunctions.game_getPlayerExtInfo] = "getPlayerExtInfo";
        commandNames[GameFunctions.game_getPlayerGunInfo] = "getPlayerGunInfo";
        commandNames[GameFunctions.game_isHaveMap] = "isHaveMap";
        commandNames[GameFunctions.game_getKillRecord] = "getKillRecord";
        commandNames[GameFunctions.game_awardPlayer] = "awardPlayer";
        commandNames[GameFunctions.game_gameOver] = "gameOver";
        commandNames[GameFunctions.game_getTasks] = "getTasks";
        commandNames[GameFunctions.game_setTask] = "setTask";
        commandNames[GameFunctions.game_enterGame] = "enterGame";
    }

    /**
     * Private, so only initInstances creates instances, and each one gets a position inside
     * commandNames.
     */
    private GameFunctions(final int index) {
        this.index = index;
    }

    /**
     * 注册游戏全局函数
     *
     * @param engine 脚本引擎
     */
    public static void registerFunctions(final ScriptEngine engine) {
        // This must run before the loop below, because the loop reads instances[i] for every name.
        GameFunctions.initInstances();
        // A fresh table is built on each registration, but it is filled with the same shared
        // instances.
        final LuaTable game = new LuaTableImpl();
        engine.getGlobals().put("game", game);
        // Pairs names and instances by position: commandNames[6] is "loadMap" and instances[6] has
        // index 6, so a script call to game.loadMap runs loadMapData.
        for (int i = 0; i < GameFunctions.commandNames.length; i++) {
            game.put(GameFunctions.commandNames[i], GameFunctions.instances[i]);
        }
    }

    /**
     * 初始化函数实例表
     */
    private synchronized static void initInstances() {
        // The null check inside a synchronized method builds the table only once, even if several
        // threads register engines. Later calls reuse the existing instances.
        if (GameFunctions.instances == null) {
            GameFunctions.instances = new GameFunctions[GameFunctions.commandNames.length];
            for (int i = 0; i < GameFunctions.commandNames.length; i++) {
                GameFunctions.instances[i] = new GameFunctions(i);
            }
        }
    }

    public final String toString() {
        // Every instance comes from initInstances with an index below the name table's length, so
        // this branch is taken for them. Index 17, for example, gives "game.tip".
        if (index < GameFunctions.commandNames.length) {
            return new StringBuffer().append("game.").append(GameFunctions.commandNames[index]).toString();
        }
        return super.toString();
    }

    /**
     * 按函数编号执行对应的脚本函数
     *
     * @param frame 调用栈
     * @param argCount 参数个数
     * @return 压入栈的返回值个数
     */
    public final int call(final CallFrame frame, final int argCount) {
        // Each case reads its arguments from frame locals 0, 1, 2 and so on, and returns the
        // number of values it pushed onto the frame.
        switch (index) {
            /**
             * 创建游戏对象 参数：游戏对象初始化参数表, 可选的创建数量
             */
            case GameFunctions.game_createActor: { // 创建Actor对象
                // Only a call with exactly two arguments reads local 1 as the copy count. With any
                // other argument count one actor is made.
                int j = argCount;
                final CallFrame stack = frame;
                // Local 0 must be the initialisation table, because every field below is looked up
                // in it.
                final LuaTable t = (LuaTable) frame.getLocal(0);
                // 定义对象初始化参数
                int actortype = 0; // 对象类型
                // A subclass of -1 means "not given" and skips setSubType. The smoke and fragment
                // values are handed to a Bunker even when they stay at -1.
                int subclass = -1; // 子类别
                int smoke = -1;
                int fragment = -1;
                int x = 0;
                int y = 0;
                int z = 0;
                boolean flipX = false; // 左右反转
                boolean flipY = false; // 垂直反转
                boolean visable = false; // 创建后立即显示
                boolean mainActor = false; // 是否为主角
                int MaxHP = 0;
                int HP = 0;
                int MaxMP = 0;
                int MP = 0;
                Animation anim = null; // 动画
                int action = 0; // 精灵动画动作
                int drop = 0; // 掉落物
                int drop_prob = 0; // 掉落概率
                LuaTable fire = null; // 发射参数表

                // An amount of zero or less makes the creation loop run no times, so no actor is
                // built.
                int amount = 1;
                if (j == 2) {
                    amount = (int) Values.toLong(stack.getLocal(1))
                            .longValue();
                }

                // 对象初始化参数从参数表中获取
                Object obj;
                if ((obj = t.get("actortype")) != null) {
                    actortype = (int) Values.toLong(obj)
                            .longValue(); // 对象类型
                }
                if ((obj = t.get("subclass")) != null) {
                    subclass = (int) Values.toLong(obj)
                            .longValue();
                }
                // y and z are read only when x is present. When x is absent, all three coordinates
                // stay 0.
                if ((obj = t.get("x")) != null) {
                    x = (int) Values.toLong(obj)
                            .longValue(); // 对象初始坐标
                    y = (int) Values.toLong(t.get("y"))
                            .longValue();
                    z = (int) Values.toLong(t.get("z"))
                            .longValue();
                }
                if ((obj = t.get("flipX")) != null) {
                    // The value must be a Boolean, because the cast throws ClassCastException for
                    // any other script type.
                    flipX = ((Boolean) obj)
                            .booleanValue();
                }
                if ((obj = t.get("flipY")) != null) {
                    flipY = ((Boolean) obj)
                            .booleanValue();
                }
                // These keys are case-sensitive ("MaxHp", "Hp", "MaxMp", "Mp"). They differ from
                // the lowercase keys that awardPlayer reads.
                if ((obj = t.get("MaxHp")) != null) {
                    MaxHP = (int) Values.toLong(obj)
                            .longValue();
                }
                if ((obj = t.get("Hp")) != null) {
                    HP = (int) Values.toLong(obj)
                            .longValue();
                }
                if ((obj = t.get("MaxMp")) != null) {
                    MaxMP = (int) Values.toLong(obj)
                            .longValue();
                }
                if ((obj = t.get("Mp")) != null) {
                    MP = (int) Values.toLong(obj)
                            .longValue();
                }
                // The animation is loaded once and the same object is given to every copy when
                // amount is above 1.
                if ((obj = t.get("animation")) != null) { // string
                    anim = Animation.load(Values
                            .toText(obj)); // 对象动画
                }
                if ((obj = t.get("action")) != null) { // int
                    action = (int) Values.toLong(obj)
                            .longValue(); // 动作序号
                }
                if ((obj = t.get("visable")) != null) {
                    visable = ((Boolean) obj)
                            .booleanValue();
                }
                // drop_prob is read only when drop is given, so a probability without a drop id is
                // ignored.
                if ((obj = t.get("drop")) != null) {
                    drop = (int) Values.toLong(obj)
                            .longValue();
                    drop_prob = (int) Values
                            .toLong(t.get("drop_prob"))
                            .longValue();
                }
                if ((obj = t.get("fire")) != null) {
                    fire = (LuaTable) obj;
                }
                // Auto-unboxing requires a Boolean here, just as the explicit casts above do.
                if ((obj = t.get("MainActor")) != null) {
                    mainActor = (Boolean) obj;
                }
                // The "Smoke" and "Fragment" values are used only when a Bunker is built, as its
                // target id and spawn id.
                if ((obj = t.get("Smoke")) != null) {
                    smoke = (int) Values.toLong(obj)
                            .longValue();
                }
                if ((obj = t.get("Fragment")) != null) {
                    fragment = (int) Values.toLong(obj)
                            .longValue();
                }
                // The level is fetched once before the loop. When there is none, actors are still
                // built and configured but are added to no level.
                final Level task = GameManager.getInstance()
                        .getTask();
                for (int i1 = 0; i1 < amount; i1++) {
                    Actor actor = null;
                    // When a player already exists, it is reused and actortype is ignored. A newly
                    // built player is stored in GameManager, so later passes of the loop get that
                    // same object back.
                    if (mainActor) {
                        if ((actor = GameManager.getInstance()
                                .getPlayer()) == null) {
                            actor = new Player(
                                    actortype);
                            GameManager.getInstance()
                                    .setPlayer(
                                            (Player) actor);
                        }
                    } else {
                        // Only types 0 to 6 build an actor. Any other value leaves actor null,
                        // which skips all setup and pushes null on the first pass.
                        switch (actortype) {
                            case 0:
                                actor = new Soldier();
                                break;
                            case 1:
                                actor = new Bunker();
                                ((Bunker) actor)
                                        .setTargetId(smoke);
                                ((Bunker) actor)
                                        .setSpawnId(fragment);
                                break;
                            case 2:
                                actor = new Shot();
                                break;
                            case 3:
                                actor = new Vehicle();
                                break;
                            case 4:
                                actor = new Aircraft();
                                break;
                            case 5:
                                actor = new Explosion();
                                break;
                            case 6:
                                actor = new Smoke();
                                break;
                            default:
                                break;
                        }
                    }
                    if (actor != null) {
                        // The actor is placed only when a position is non-zero or flipX is set.
                        // With x = 0, y = 0 and flipX false, place is not called.
                        if (x != 0 || y != 0 || flipX) {
                            actor.place(x, y, 0,
                                    (byte) 8); // x,y坐标
                        }
                        // A horizontal flip sets direction code 4. flipY is read from the table
                        // but not applied to the actor.
                        if (flipX) {
                            actor
                                    .setDirection((byte) 4); // 左右
                        }
                        if (anim != null) {
                            actor.setAnimation(anim); // 设定动画
                        }
                        // Zero means "not given" for these stats, so a script cannot set them to 0
                        // through this path. The short cast truncates large values: 70000 becomes
                        // 4464.
                        if (HP != 0) {
                            actor.setHp((short) HP);
                        }
                        if (MaxHP != 0) {
                            actor.setMaxHp((short) MaxHP);
                        }
                        if (MP != 0) {
                            actor.setMp((short) MP);
                        }
                        if (MaxMP != 0) {
                            actor.setMaxMp((short) MaxMP);
                        }
                        if (drop != 0 || drop_prob != 0) {
                            actor.setDrop(drop,
                                    drop_prob);
                        }
                        // The subclass is narrowed to a byte before it is applied.
                        if (subclass != -1) {
                            actor.setSubType(
                                    (byte) subclass);
                        }
                        if (fire != null) {
                            actor
                                    .setFire(fire);
                        }
                        // The state comes after the subtype, whose frame tables it plays.
                        if (action != 0) {
                            actor.setState(action);
                        }
                        // The actor joins the level before showAt is called, so it is already in
                        // the level when it becomes visible.
                        if (task != null) {
                            task.addNode(actor);
                        }
                        if (visable) {
                            // showAt receives z, which place never gets, and the direction, which
                            // the flipX branch may have just changed.
                            actor.showAt(x, y, z,
                                    actor
                                            .getDirection());
                        }
                    }
                    // Only the first actor is returned. With amount 3, three actors are built and
                    // added, but the script receives only the first one.
                    if (i1 == 0) {
                        stack.push(actor);
                    }
                }
                return 1;
            }
            case GameFunctions.game_getInfo: { // 获取游戏对象信息
                final CallFrame stack = frame;
                // Local 0 must be an Actor. Every numeric field goes back to the script as a Long,
                // and "z" is taken from getLevel.
                final Actor obj = (Actor) frame.getLocal(0);
                final LuaTable _ret = new LuaTableImpl();
                _ret.put("actor_type", new Long(obj
                        .getType()));
                _ret.put("subclass", new Long(obj
                        .getSubType()));
                _ret.put("state", new Long(obj.getState()));
                _ret.put("x", new Long(obj.getX()));
                _ret.put("y", new Long(obj.getY()));
                _ret.put("z", new Long(obj.getLevel()));
                _ret.put("direction", new Long(obj
                        .getDirection()));
                stack.push(_ret);
                return 1;
            }
            case GameFunctions.game_getActor: { // 从关卡中获取游戏对象
                final CallFrame stack = frame;
                final int type = (int) Values
                        .toLong(frame.getLocal(0))
                        .longValue();
                final int index1 = (int) Values
                        .toLong(frame.getLocal(1))
                        .longValue();
                // Looks up a node by type and index in the current level and pushes whatever
                // findNode returns, so one value is always reported.
                final Level task = GameManager.getInstance()
                        .getTask();
                stack.push(task
                        .findNode(type, index1));
                return 1;
            }
            case GameFunctions.game_setCommand: { // 设定游戏对象命令表
                return GameFunctions.buildCommandList(frame);
            }
            case GameFunctions.game_scheduleCommand: { // 计划命令
                final Actor actor = (Actor) frame
                        .getLocal(0);
                final int anim = (int) Values
                        .toLong(frame.getLocal(1))
                        .longValue();
                // Both numbers are converted before the null check, so a missing actor still needs
                // these two arguments to convert.
                final int loop = (int) Values
                        .toLong(frame.getLocal(2))
                        .longValue();
                // With a null actor nothing is scheduled, and the call still returns no values.
                if (actor != null) {
                    actor.getActions().setTiming(anim, loop);
                }
                return 0;
            }
            case GameFunctions.game_stopCommand: { // 终止计划命令
                final Actor actor = (Actor) frame
                        .getLocal(0);
                // The pair (-1, -1) is the value this code passes to end the timing that
                // scheduleCommand set.
                actor.getActions().setTiming(-1, -1);
                return 0;
            }
            case GameFunctions.game_loadMap: { // 装载地图
                return GameFunctions.loadMapData(frame);
            }
            case GameFunctions.game_mapLoopScroll: { // 循环滚屏
                final TileMap t = (TileMap) frame
                        .getLocal(0);
                // The velocities are narrowed to bytes, so 200 arrives as -56.
                final byte vx = (byte) (int) Values
                        .toLong(frame
                                .getLocal(1))
                        .longValue();
                final byte vy = (byte) (int) Values
                        .toLong(frame
                                .getLocal(2))
                        .longValue();
                t.setVelocity(vx, vy);
                return 0;
            }
            case GameFunctions.game_stopMapLoopScroll: { // 终止循环滚屏
                final TileMap t = (TileMap) frame
                        .getLocal(0);
                t.stop(false);
                return 0;
            }
            case GameFunctions.game_setCameraFocus: { // 设定摄影机焦点
                final CallFrame stack = frame;
                final Actor actor = (Actor) stack
                        .getLocal(0);
                // The canvas's actor becomes the given one. Passing null hands null straight to
                // setActor.
                GameManager.getInstance()
                        .getCanvas().setActor(actor);
                return 0;
            }
            case GameFunctions.game_setWinEffect: { // 设定窗口特效
                final CallFrame stack = frame;
                final Scene win = (Scene) stack
                        .getLocal(0);
                // The range test runs after the byte cast, so 260 wraps to 4 and is accepted.
                // Values outside 0 to 19 add nothing.
                final byte effect = (byte) (int) Values
                        .toLong(
                                stack
                                        .getLocal(1))
                        .longValue();
                if (effect >= 0 && effect <= 19) {
                    win.pushChild(new WindowEffect(effect));
                }
                return 0;
            }
            case GameFunctions.game_sceneEffect: { // 创建场景特效
                /*
                 * 参数表: effect 特效类型, frequence 频率, wind 风力, color 颜色
                 * 可选参数: 1. 场景 2. 参数表
                 */
                return GameFunctions.sceneEffect(frame, argCount);
            }
            case GameFunctions.game_addComponent: { // 创建窗口组件
                /*
                 * 可选参数: 1. 场景 2. 参数表
                 */
                return GameFunctions.addComponent(frame, argCount);
            }
            case GameFunctions.game_removeComponent: { // 删除组件
                final int argn = argCount;
                Scene scene;
                // With one argument, the scene is the current level and the component is local 0.
                // With more arguments, the scene is local 0 and the component is local 1.
                if (argn == 1) {
                    scene = GameManager.getInstance()
                            .getTask();
                } else {
                    scene = (Scene) frame
                            .getLocal(0);
                }
                if (scene != null) {
                    // 组件是最后一个参数
                    scene.removeChild((Scene) frame
                            .getLocal(argn == 1 ? 0 : 1));
                }
                return 0;
            }
            case GameFunctions.game_loadTitle: { // 显示首页
                /*
                 * 1. 图片名表 2. 文字表 3. 可选的标题参数表
                 */
                return GameFunctions.loadTitleLayout(frame, argCount);
            }
            case GameFunctions.game_loadSound: { // 播放音乐
                // args: 1 音乐文件名String
                final String name = Values.toText(frame
                        .getLocal(0));
                final SoundPlayer t = GameManager.getInstance()
                        .getSoundPlayer();
                // Without a sound player the name is read but nothing plays.
                if (t != null) {
                    t.play(name);
                }
                return 0;
            }
            case GameFunctions.game_dialog: { // 显示对话框
                return GameFunctions.showDialog(frame, argCount);
            }
            case GameFunctions.game_tip: { // 交互对话框
                /*
                 * 参数表: x, y 坐标, tip 提示, ok 按钮文字, cancel 按钮文字, color 颜色
                 */
                return GameFunctions.showTip(frame, argCount);
            }
            case GameFunctions.game_getDeviceInfo: { // 获取屏幕宽高
                // Pushes the fixed screen width 240 and then the height 320, which are the same
                // sizes sceneEffect gives its effects, and reports two values.
                frame
                        .push(new Long(
                                240));
                frame
                        .push(new Long(
                                320));
                return 2;
            }
            case GameFunctions.game_getPlayerInfo: { // 获取玩家信息
                final CallFrame stack = frame;
                // The player is dereferenced directly, so a player must exist. Several script keys
                // differ from the getter names: rank comes from getTier, map from countUnlockBits,
                // gun from countSelectedItems and honor from getBonusFlags.
                final Player player = GameManager.getInstance()
                        .getPlayer();
                final LuaTable _ret = new LuaTableImpl();
                _ret.put("player", player);
                _ret.put("subclass", new Long(player
                        .getSubType()));
                _ret.put("hp", new Long(player.getHp()));
                _ret.put("maxHp", new Long(player
                        .getMaxHp()));
                _ret.put("mp", new Long(player.getMp()));
                _ret.put("maxMp", new Long(player
                        .getMaxMp()));
                _ret.put("rank", new Long(player
                        .getTier()));
                // 游戏分数，consumed为消耗值
                _ret.put("exp", new Long(player
                        .getScore()));
                // exp_consumed is read separately from exp, so both values reach the script.
                _ret.put("exp_consumed", new Long(player
                        .getSpentScore()));
                _ret.put("map", new Long(player
                        .countUnlockBits()));
                _ret.put("gun", new Long(player
                        .countSelectedItems()));
                _ret.put("honor", new Long(player
                        .getBonusFlags()));
                stack.push(_ret);
                return 1;
            }
            case GameFunctions.game_getPlayerExtInfo: // 获得玩家扩展信息
            {
                final CallFrame stack = frame;
                final Player player = GameManager.getInstance()
                        .getPlayer();
                // The script-side names do not match the getters: picks comes from getLives, buys
                // from getTimer and levels from getHealth.
                final LuaTable _ret = new LuaTableImpl();
                _ret.put("player", player);
                _ret.put("picks", new Long(player
                        .getLives()));
                _ret.put("buys", new Long(player
                        .getTimer()));
                _ret.put("levels", new Long(player
                        .getHealth()));
                stack.push(_ret);
                return 1;
            }
            case GameFunctions.game_getPlayerGunInfo: // 获取玩家枪支信息
            {
                // 是否已拥有枪支，枪的子弹
                final CallFrame stack = frame;
                final Player player = GameManager.getInstance()
                        .getPlayer();
                final int gunId = (int) Values
                        .toLong(frame
                                .getLocal(0))
                        .longValue();
                final Weapon gs = player.findMenuItem(gunId);
                // An unknown gun id returns no value at all instead of a table.
                if (gs == null)
                    return 0;
                final LuaTable _ret = new LuaTableImpl();
                _ret.put("player", player);
                _ret.put("isHave", new Boolean(gs
                        .isUsed()));
                _ret.put("bullets", new Long(gs
                        .getAmmo()));
                stack.push(_ret);
                return 1;
            }
            case GameFunctions.game_isHaveMap: {
                final CallFrame stack = frame;
                final Player player = GameManager.getInstance()
                        .getPlayer();
                final int mapid = (int) Values
                        .toLong(frame
                                .getLocal(0))
                        .longValue();
                // Reports whether the unlock bit for the given map id is set, as a Boolean.
                stack.push(new Boolean(player
                        .hasUnlockBit(mapid)));
                return 1;
            }
            case GameFunctions.game_getKillRecord: { // 得到杀怪记录
                final CallFrame stack = frame;
                final Player player = GameManager.getInstance()
                        .getPlayer();
                final int mapId = (int) Values.toLong(frame.getLocal(0)).longValue();
                final int r = (int) Values.toLong(frame.getLocal(1)).longValue();
                // Pushes the result of countItems for the map id and the second argument as a
                // single Long.
                stack.push(new Long(player.countItems(mapId, r)));
                return 1;
            }
            case GameFunctions.game_awardPlayer: // 给玩家奖励（hp，maxHp，mp，maxMp，exp，item）
            {
                return GameFunctions.grantRewards(frame);
            }
            case GameFunctions.game_gameOver: {
                final Level task = GameManager.getInstance()
                        .getTask();
                // Local 0 must be a Boolean. When no level is running, the status is read and then
                // dropped.
                final boolean status = (Boolean) frame.getLocal(0);
                if (task != null) {
                    task.finish(status);
                }
                return 0;
            }
            case GameFunctions.game_getTasks: // 获得玩家任务列表
            {
                // 返回一个table，其中为玩家任务的编号、状态、参数和是否显示
                final CallFrame stack = frame;
                LuaTable _ret;
                // When the player has no task slots, the helper returns null and the script
                // receives nothing.
                if ((_ret = GameFunctions.buildTaskList()) == null) {
                    return 0;
                }
                stack.push(_ret);
                return 1;
            }
            case GameFunctions.game_setTask: // 设置任务内容
            {
                final CallFrame stack = frame;
                final Player player = GameManager.getInstance()
                        .getPlayer();
                final int taskId = (int) Values
                        .toLong(frame
                                .getLocal(0))
                        .longValue();
                final int status = (int) Values
                        .toLong(frame
                                .getLocal(1))
                        .longValue();
                final int param = (int) Values
                        .toLong(frame
                                .getLocal(2))
                        .longValue();
                // Local 3 must be a Boolean because of the unboxing. All four arguments are
                // required.
                final boolean show = (Boolean) frame
                        .getLocal(3);
                PageData pd;
                // An existing slot found by taskId is updated in place; otherwise a new one is
                // made. buildTaskList reads param back as "paramer".
                if ((pd = player.findSlot(taskId)) == null) {
                    pd = new PageData();
                }
                pd.setId(taskId);
                pd.setStatus(status);
                pd.setParam(param);
                pd.setVisible(show);
                // The slot is stored whether it was found or just created, and the whole task list
                // is then rebuilt and returned.
                player.putSlot(pd);
                LuaTable _ret;
                if ((_ret = GameFunctions.buildTaskList()) == null) {
                    return 0;
                }
                stack.push(_ret);
                return 1;
            }
            case GameFunctions.game_enterGame: { // 进入指定的关卡
                final CallFrame stack = frame;
                final int firstStart = (int) Values.toLong(stack.getLocal(0)).longValue();
                // Negative values are ignored. Other values are shifted by one, so 0 starts level
                // 1 and 2 starts level 3.
                if (firstStart >= 0) {
                    GameManager.getInstance().startLevel(firstStart + 1);
                }
                return 0;
            }
        }
        // Reached only by an index with no matching case, and reports no values.
        return 0;
    }

    /**
     * 生成玩家任务到脚本的数据映照
     *
     * @return 任务表，没有任务时为 null
     */
    private static LuaTable buildTaskList() {
        final Player player = GameManager.getInstance().getPlayer();
        final int taskCount;
        // A player with no slots gives null instead of an empty table. Callers treat null as
        // "return nothing".
        if ((taskCount = player.getSlots().size()) <= 0) {
            return null;
        }
        final LuaTable _ret = new LuaTableImpl();
        for (int i = 0; i < taskCount; i++) {
            final PageData pd = (PageData) player.getSlots().elementAt(i);
            final LuaTable _ptt = new LuaTableImpl();
            _ptt.put("id", new Long(pd.getId()));
            _ptt.put("status", new Long(pd.getStatus()));
            _ptt.put("paramer", new Long(pd.getParam()));
            _ptt.put("show", new Boolean(pd.isVisible()));
            // Entries are keyed from 0 up to taskCount - 1, while the loops in this class that
            // read script arrays start from 1.
            _ret.put(i, _ptt);
        }
        return _ret;
    }

    /**
     * 给与玩家奖励
     *
     * @param frame 调用栈
     * @return 返回值个数
     */
    private static int grantRewards(final CallFrame frame) {
        final Player player = GameManager.getInstance().getPlayer();
        final LuaTable rank = (LuaTable) frame.getLocal(0);
        Object obj;
        // Each stat award is added to the current value, and only the award itself is narrowed to
        // a short. For example, an hp of 10 on a player with 40 calls setHp(50).
        if ((obj = rank.get("hp")) != null) { // HP奖励 int +=
            player.setHp(player.getHp() + (short) (int) Values.toLong(obj).longValue());
        }
        if ((obj = rank.get("maxHp")) != null) { // MaxHP奖励; int +=
            player.setMaxHp(player.getMaxHp() + (short) (int) Values.toLong(obj).longValue());
        }
        if ((obj = rank.get("mp")) != null) { // MP奖励; int +=
            player.setMp(player.getMp() + (short) (int) Values.toLong(obj).longValue());
        }
        if ((obj = rank.get("maxMp")) != null) { // MaxMP奖励; int +=
            player.setMaxMp(player.getMaxMp() + (short) (int) Values.toLong(obj).longValue());
        }
        if ((obj = rank.get("exp")) != null) { // 分数奖励, int +=
            // The score award is multiplied by the player's speed level before it is added. An exp
            // of 50 at speed level 2 adds 100.
            player.setScore((int) Values.toLong(obj).longValue() * player.getSpeedLevel()
                    + player.getScore());
        }
        // 物品编号列表
        if ((obj = rank.get("item")) != null) {
            final LuaTable _array = (LuaTable) obj;
            final int count = _array.length();
            // The item list is a 1-based script array, so items are read from 1 up to its length.
            for (int index = 1; index <= count; index++) {
                final int itemId = (int) Values.toLong(_array.get(index)).longValue();
                final Item item = Item.fromId(itemId);
                // Ids below 70 are always added as listeners. From 70 up, bit (id - 70) of the
                // bonus flags is checked, and the item is added only when that bit is clear. For
                // example, id 72 tests the mask 4.
                if (itemId < 70) {
                    player.addListener(item);
                } else if ((1 << (itemId - 70) & player.getBonusFlags()) == 0) {
                    player.addListener(item);
                }
                // apply runs for every listed item, whether or not it was added as a listener
                // above.
                item.apply(player, false);
            }
        }
        return 0;
    }

    private static int buildCommandList(final CallFrame frame) {
        final Actor actor = (Actor) frame.getLocal(0);
        // An existing list is reused and cleared, so each call replaces all earlier commands
        // instead of appending to them.
        ActionList alink = actor.getActions();
        if (alink == null) {
            alink = new ActionList();
        }
        alink.clear();
        final LuaTable defs = (LuaTable) frame.getLocal(1);
        // Local 1 is a 1-based array of command entries. Each entry is itself an array whose first
        // element is the type code.
        final int snum = defs.length();
        for (int iter = 1; iter <= snum; iter++) {
            final LuaTable action = (LuaTable) defs.get(iter);
            final ActionList list = alink;
            final int argc2 = action.length();
            final int type = (int) Values.toLong(action.get(1)).longValue();
            // The type decides how many fields are read: one value, three values, no values, three
            // values plus direction text, or an actor followed by two values. Unlisted types are
            // skipped without error.
            switch (type) {
                case 1:
                case 2:
                case 3:
                case 0x0b:
                case 0x10: {
                    final Action act = new Action();
                    act.setType((byte) type);
                    act.setValue((int) Values.toLong(action.get(2)).longValue());
                    list.add(act);
                    break;
                }
                case 0x05:
                case 0x06:
                case 0x09:
                case 0x0A:
                case 0x0C:
                {
                    final Action act = new Action();
                    act.setType((byte) type);
                    act.setValue((int) Values.toLong(action.get(2)).longValue());
                    act.setValue2((int) Values.toLong(action.get(3)).longValue());
                    act.setValue3((int) Values.toLong(action.get(4)).longValue());
                    list.add(act);
                    break;
                }
                case 0x0D:
                {
                    final Action act = new Action();
                    act.setType((byte) type);
                    list.add(act);
                    break;
                }
                case 0x0F:
                {
                    final Action act = new Action();
                    act.setType((byte) type);
                    act.setValue((int) Values.toLong(action.get(2)).longValue());
                    act.setValue2((int) Values.toLong(action.get(3)).longValue());
                    act.setValue3((int) Values.toLong(action.get(4)).longValue());
                    act.setDirection(Values.toText(action.get(5)));
                    list.add(act);
                    break;
                }
                case 0x11:
                {
                    final Action act = new Action();
                    act.setType((byte) type);
                    // For this type the second element is an Actor object, not a number, and the
                    // values follow it at positions 3 and 4.
                    act.setActor((Actor) action.get(2));
                    act.setValue((int) Values.toLong(action.get(3)).longValue());
                    act.setValue2((int) Values.toLong(action.get(4)).longValue());
                    list.add(act);
                    break;
                }
            }
        }
        // Stored even when the list was reused, so an actor that had no list gets the new one.
        actor.setActions(alink);
        return 0;
    }

    private static int loadMapData(final CallFrame frame) {
        final Level task = GameManager.getInstance().getTask();
        final String mapName = Values.toText(frame.getLocal(0));
        // Locals 1 and 3 must be Booleans for the unboxing, and local 2 must convert to a number.
        // Only the block table may be absent.
        final boolean keepFirstOffset = (Boolean) frame.getLocal(1);
        final int firstOffset = (int) Values.toLong(frame.getLocal(2)).longValue();
        final boolean tiledCollision = (Boolean) frame.getLocal(3);
        final LuaTable blockArray = (LuaTable) frame.getLocal(4);
        byte[] blocks = null;
        if (blockArray != null) { // 表转换为字节数组
            // Copies the 1-based table into a 0-based byte array, so {3, 0, 5} becomes blocks[0] =
            // 3, blocks[1] = 0 and blocks[2] = 5. Values above 127 wrap when narrowed.
            blocks = new byte[blockArray.length()];
            for (int index = 1; index <= blockArray.length(); index++) {
                blocks[index - 1] = (byte) (int) Values.toLong(blockArray.get(index)).longValue();
            }
        }
        // The current level builds the map, the canvas is pointed at it, and the same map is
        // returned to the script.
        final TileMap map = task.createMap(mapName, keepFirstOffset,
                firstOffset, tiledCollision,
                blocks);
        GameManager.getInstance().getCanvas().setMap(map);
        frame.push(map);
        return 1;
    }

    private static int sceneEffect(final CallFrame frame, final int argCount) {
        final int argn = argCount;
        Scene win;
        LuaTable defs;
        // With one argument, the effect goes into the current level and local 0 is the table.
        // Otherwise local 0 is the scene and local 1 the table.
        if (argn == 1) {
            win = GameManager.getInstance().getTask();
            defs = (LuaTable) frame.getLocal(0);
        } else {
            win = (Scene) frame.getLocal(0);
            defs = (LuaTable) frame.getLocal(1);
        }
        // A missing scene or table returns no value, unlike the unknown-effect path further down.
        if (win == null || defs == null) {
            return 0;
        }
        // The "effect" key is required. Codes 0 to 3 choose the effect class, and each optional
        // key maps to a different setter per class.
        final int type = (int) Values.toLong(defs.get("effect")).longValue();
        BaseCanvas component = null;
        Object obj;
        switch (type) {
            case 0x00:
            {
                component = new ParticleBackground(240, 320);
                // For this effect "wind" sets the phase and "frequence" sets the spawn count,
                // while effect 1 uses "frequence" as a resize size.
                if ((obj = defs.get("wind")) != null) {
                    ((ParticleBackground) component).setPhase((int) Values.toLong(obj)
                            .longValue());
                }
                if ((obj = defs.get("color")) != null) {
                    ((ParticleBackground) component).setColor((int) Values.toLong(obj)
                            .longValue());
                }
                if ((obj = defs.get("frequence")) != null) {
                    ((ParticleBackground) component).setSpawnCount((int) Values
                            .toLong(obj).longValue());
                }
                break;
            }
            case 0x01:
            {
                component = new ParticleSystem(240, 320);
                if ((obj = defs.get("color")) != null) {
                    ((ParticleSystem) component).setColor((int) Values.toLong(obj)
                            .longValue());
                }
                if ((obj = defs.get("frequence")) != null) {
                    ((ParticleSystem) component).resize((int) Values.toLong(obj)
                            .longValue());
                }
                break;
            }
            case 0x02:
            {
                component = new RainEffect(240, 320);
                if ((obj = defs.get("color")) != null) {
                    ((RainEffect) component).setColor((int) Values.toLong(obj)
                            .longValue());
                }
                if ((obj = defs.get("frequence")) != null) {
                    ((RainEffect) component).setFrequency((int) Values.toLong(obj)
                            .longValue());
                }
                break;
            }
            case 0x03:
            {
                component = new SnowEffect(240, 320);
                if ((obj = defs.get("color")) != null) {
                    ((SnowEffect) component).setColor((int) Values.toLong(obj)
                            .longValue());
                }
                if ((obj = defs.get("frequence")) != null) {
                    ((SnowEffect) component).setParticleCount((int) Values.toLong(obj)
                            .longValue());
                }
                break;
            }
            default:
                break;
        }
        if (component != null) {
            win.pushChild(component);
        }
        // An unknown effect code attaches nothing, but null is still pushed and one value is
        // reported.
        frame.push(component);
        return 1;
    }

    private static int addComponent(final CallFrame frame, final int argCount) {
        final int argn = argCount;
        Scene win;
        LuaTable defs;
        if (argn == 1) {
            win = GameManager.getInstance().getTask();
            defs = (LuaTable) frame.getLocal(0);
        } else {
            win = (Scene) frame.getLocal(0);
            defs = (LuaTable) frame.getLocal(1);
        }
        if (win == null || defs == null) {
            return 0;
        }
        WindowPanel component = null;
        // These five keys are converted without presence checks, while align and id fall back to 0
        // when absent.
        final int x = (int) Values.toLong(defs.get("x")).longValue();
        final int y = (int) Values.toLong(defs.get("y")).longValue();
        final int width = (int) Values.toLong(defs.get("width")).longValue();
        final int height = (int) Values.toLong(defs.get("height")).longValue();
        final int type = (int) Values.toLong(defs.get("win_type")).longValue();
        Object obj;
        int align = 0;
        if ((obj = defs.get("align")) != null) {
            align = (int) Values.toLong(obj).longValue();
        }
        // The "win" value is passed to the panel as it is, without conversion.
        final Object payload = defs.get("win");
        int idx = 0;
        if ((obj = defs.get("id")) != null) {
            idx = (int) Values.toLong(obj).longValue();
        }
        component = new WindowPanel(x, y, width, height, type, payload, idx, align);
        if (component != null) {
            // The new panel is attached to the scene and returned to the script.
            win.pushChild(component);
        }
        frame.push(component);
        return 1;
    }

    private static int showDialog(final CallFrame frame, final int argCount) {
        final int argn = argCount;
        Scene win;
        LuaTable defs;
        if (argn == 1) {
            win = GameManager.getInstance().getTask();
            defs = (LuaTable) frame.getLocal(0);
        } else {
            win = (Scene) frame.getLocal(0);
            defs = (LuaTable) frame.getLocal(1);
        }
        if (win == null || defs == null) {
            return 0;
        }
        // The whole table goes to the dialog, and nothing is returned to the script.
        win.pushChild(new ScrollDialog(defs));
        return 0;
    }

    private static int showTip(final CallFrame frame, final int argCount) {
        final int argn = argCount;
        Scene win;
        LuaTable defs;
        if (argn == 1) {
            win = GameManager.getInstance().getTask();
            defs = (LuaTable) frame.getLocal(0);
        } else {
            win = (Scene) frame.getLocal(0);
            defs = (LuaTable) frame.getLocal(1);
        }
        if (win == null || defs == null) {
            return 0;
        }
        // All six keys are read, covering position, prompt text, the two button labels and the
        // colour, and are passed to the message box in that order.
        final int x = (int) Values.toLong(defs.get("x")).longValue();
        final int y = (int) Values.toLong(defs.get("y")).longValue();
        final String text = Values.toText(defs.get("tip"));
        final String left = Values.toText(defs.get("ok"));
        final String right = Values.toText(defs.get("cancel"));
        final int color = (int) Values.toLong(defs.get("color")).longValue();
        win.pushChild(new MessageBox(x, y, text, left, right, color));
        return 0;
    }

    private static int loadTitleLayout(final CallFrame frame, final int argCount) {
        final IntroScreen dark = new IntroScreen();
        // Local 0 is a 1-based list of image names, and each entry must be a String because of the
        // cast.
        LuaTable quests = (LuaTable) frame.getLocal(0);
        int images = quests.length();
        for (int iter = 1; iter <= images; iter++) {
            final String name = (String) quests.get(iter);
            dark.loadFrame(name);
        }
        // Local 1 is read the same way, and each string becomes one text line.
        quests = (LuaTable) frame.getLocal(1);
        images = quests.length();
        for (int iter = 1; iter <= images; iter++) {
            dark.addLine((String) quests.get(iter));
        }
        // The caption table is read only when exactly three arguments are passed. In it, x, y,
        // color, name and align are converted without presence checks.
        if (argCount == 3) {
            final LuaTable defs = (LuaTable) frame.getLocal(2);
            final int x = (int) Values.toLong(defs.get("x")).longValue();
            final int y = (int) Values.toLong(defs.get("y")).longValue();
            final int color = (int) Values.toLong(defs.get("color")).longValue();
            final String caption = Values.toText(defs.get("name"));
            final int align = (int) Values.toLong(defs.get("align")).longValue();

            // 窗口背景颜色
            Object obj = defs.get("bg_color");
            // Only the background colour is optional, defaulting to 0 when "bg_color" is absent.
            int background_color = 0;
            if (obj != null) {
                background_color = (int) Values.toLong(obj)
                        .longValue();
            }

            dark.setCaption(caption, x, y, color, background_color, align);
        }
        // The screen is shown only after all frames, lines and any caption are set.
        GameManager.getInstance().showScreen(dark);
        return 0;
    }
}
