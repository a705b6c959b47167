package unnamed;

/**
 * Base class of every game object in a level: position and depth level, pool group (type) and
 * subtype, state, direction bits (4 left, 8 right, 16 up, 32 down), animation playback, action
 * list, hit points, drop, the fire table and the pool claim. Level calls update() and draw(g)
 * once a frame; each subclass puts its own per-frame logic in tick().
 */
public abstract class Actor {
	/**
	 * x and y are level coordinates; getMidX and getMidY subtract the camera offset to get screen
	 * positions.
	 */
	protected int x;
	protected int y;
	protected short targetX;
	protected short targetY;
	/** Depth plane: 0..4 for walking actors, 8 for shots and effects; also the sort key. */
	protected byte level;
	protected byte direction;
	/** Pool group 0..6 (the actortype of createActor). */
	protected byte type;
	/** Chooses the frame tables; -1 while a pool node has none. */
	protected byte subType = -1;
	/** 0 = pooled / not in play. */
	protected byte state;
	protected Animation animation;
	protected byte sequence;
	/** Packed frame: bits 0-9 frame index, bits 10-15 tick counter. */
	protected short frame;
	protected ActionList actions;
	/** An attack is in progress. */
	protected boolean active;
	/** Subtype of the type-2 shot node the attack spawns. */
	protected int target;
	/** Where the shot lands: 0 the player's x, 1 the player's x plus a random offset, else a random x. */
	protected int spawnMode;
	/** Frame index at which the attack fires, per level. */
	protected short[] frameOrder;
	/** Y offsets of the shot's spawn point, per level. */
	protected byte[] bobOffsets;
	/** X offsets of the shot's spawn point, per level (mirrored when facing left). */
	protected byte[] fireOffsetsX;
	protected short hp;
	protected short maxHp;
	protected short mp;
	protected short maxMp;
	private int dropId;
	private int dropChance;
	private boolean available = true;

	/** Stores position, level and direction; nothing else. */
	public void place(int x, int y, int level, byte direction) {
		this.x = x;
		this.y = y;
		this.level = (byte) level;
		this.direction = direction;
	}

	/** Spawn: place, re-sort the level if the layer changed, enter the first state. */
	public abstract void showAt(int x, int y, int level, byte direction);

	/** Throw or fly to a point; overridden by the kinds that can be launched. */
	public void launch(int x, int y) {
	}

	/** Sets the target and the direction bits of the longer axis; subclasses also move there. */
	public void moveTowards(int x, int y) {
		targetX = (short) x;
		targetY = (short) y;
		// Ties go to the vertical axis. When both x and y already match, the direction is left as
		// it was.
		if (Math.abs(x - this.x) > Math.abs(y - this.y)) {
			direction = x < this.x ? (byte) 4 : (byte) 8;
		} else if (y != this.y) {
			direction = y < this.y ? (byte) 16 : (byte) 32;
		}
	}

	/** True once the actor reached or passed the target on the axis of its direction. */
	public boolean isFinished() {
		if ((direction & 4) != 0) {
			return x <= targetX;
		} else if ((direction & 8) != 0) {
			return x >= targetX;
		} else if ((direction & 16) != 0) {
			return y <= targetY;
		} else if ((direction & 32) != 0) {
			return y >= targetY;
		}
		// With no direction bit set, only an exact match on both axes counts as arrived.
		return x == targetX && y == targetY;
	}

	public int getState() {
		return state;
	}

	/** Changes the state; a repeat of the current state is ignored. */
	public abstract void setState(int state);

	public byte getSubType() {
		return subType;
	}

	/** Stores the subtype and fills the frame tables. */
	public abstract void setSubType(byte subType);

	public byte getType() {
		return type;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(byte level) {
		this.level = level;
	}

	public void adjustLevel(int level) {
		setLevel((byte) level);
	}

	public byte getDirection() {
		return direction;
	}

	public void setDirection(byte direction) {
		this.direction = direction;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	/** The on-screen centre of the body box (or of the position when there is no box). */
	public int getMidX() {
		int[] b = getBounds();
		// The midpoint of the box edges, e.g. left 10 and right 30 give 20, then the camera offset
		// is taken off.
		return (b == null ? x : (b[0] + b[2]) >> 1) - GameManager.getInstance().getCanvas().getOffsetX();
	}

	public int getMidY() {
		int[] b = getBounds();
		return (b == null ? y : (b[1] + b[3]) >> 1) - GameManager.getInstance().getCanvas().getOffsetY();
	}

	/** Sort key of Level's node list: the level. */
	public int getLayer() {
		return level;
	}

	/** Plays sequence seq from its first frame. */
	public void playAnimation(int seq) {
		sequence = (byte) seq;
		if (animation != null) {
			frame = animation.packFrame(seq, 0);
		}
	}

	public Animation getAnimation() {
		return animation;
	}

	public void setAnimation(Animation animation) {
		this.animation = animation;
	}

	public int getSequence() {
		return sequence;
	}

	public int getFrame() {
		return frame;
	}

	/** Starts an attack: sets active and picks the attack frames. */
	public abstract void activate();

	/** Ends an attack: clears active and restores the plain frames. */
	public abstract void deactivate();

	public boolean isActive() {
		return active;
	}

	public void setEnabled(boolean enabled) {
		active = enabled;
	}

	/** Goes to the default state 2. */
	public void advance() {
		setState(2);
	}

	/** Enters the second movement state 4. */
	public void startSpecial() {
		setState(4);
	}

	/** End of a death: records the kill with the player, rolls the drop, returns to the pool. */
	public void finish() {
		Player player = GameManager.getInstance().getPlayer();
		// A dying player does not record itself.
		if (player != null && player != this) {
			player.recordItem(this);
		}
		// A chance of 0 or less never rolls, so no item is created.
		if (dropChance > 0 && RandomUtil.nextInt(100) < dropChance) {
			Item item = Item.fromId(dropId);
			if (item != null) {
				// It falls to the ground the player walks on (the player's feet), where the
				// player's box can pick it up; landing at this actor's own feet it was out of reach.
				item.place(x, y, 0, player != null ? player.getY() : y);
			}
		}
		destroy();
	}

	/** Returns to the pool silently, with the attack ended and the hit points refilled for reuse. */
	public void destroy() {
		// setState(0) comes first; a subclass setState ignores a repeat, so destroying a pooled
		// node posts nothing.
		setState(0);
		active = false;
		hp = maxHp;
		available = true;
	}

	/**
	 * With the animation: state 7, whose end calls finish(); without: finish() now. The action
	 * list is blocked first (as Aircraft.defeat does), or its next step would move the dying actor
	 * back to state 2 or 3 and leave it in play with no hit points.
	 */
	public void die(boolean playAnimation) {
		if (actions != null) {
			actions.cancel();
		}
		if (playAnimation) {
			setState(7);
		} else {
			finish();
		}
	}

	/** Called when a hit takes the hit points to 0 or below. */
	public void defeat() {
		die(true);
	}

	/** Hook run after the hit points changed. */
	public void updateStage() {
	}

	/**
	 * Takes dmg hit points from node. Nodes without hit points (shots, effects) and nodes already
	 * dead are not damaged.
	 */
	public static void applyDamage(Actor node, int dmg) {
		// This check makes defeat run only on the hit that crosses zero, not again on later hits
		// to a dead node.
		if (node.getHp() <= 0) {
			return;
		}
		node.setHp(node.getHp() - dmg);
		// updateStage runs before defeat, so it already sees the reduced hit points.
		node.updateStage();
		if (node.getHp() <= 0) {
			node.defeat();
		}
	}

	public int getHp() {
		return hp;
	}

	public void setHp(int hp) {
		// The short cast wraps values outside -32768..32767.
		this.hp = (short) hp;
	}

	public int getMaxHp() {
		return maxHp;
	}

	public void setMaxHp(int maxHp) {
		this.maxHp = (short) maxHp;
	}

	public int getMp() {
		return mp;
	}

	public void setMp(int mp) {
		this.mp = (short) mp;
	}

	public int getMaxMp() {
		return maxMp;
	}

	public void setMaxMp(int maxMp) {
		this.maxMp = (short) maxMp;
	}

	/** Body box {left, top, right, bottom} in level coordinates, a new array, or null. */
	public int[] getBounds() {
		return animation == null ? null : toLevel(animation.findBox(sequence, frame));
	}

	/** Attack box {left, top, right, bottom} in level coordinates, a new array, or null. */
	public int[] getAttackBox() {
		return animation == null ? null : toLevel(animation.findAltBox(sequence, frame));
	}

	private int[] toLevel(int[] box) {
		if (box != null) {
			// When facing left the box is mirrored about x, swapping the edges so left stays at
			// most right, e.g. {2, t, 10, b} becomes {-10, t, -2, b}.
			if ((direction & 4) != 0) {
				int left = box[0];
				box[0] = -box[2];
				box[2] = -left;
			}
			box[0] += x;
			box[1] += y;
			box[2] += x;
			box[3] += y;
		}
		return box;
	}

	private int fireIndex(int length) {
		// A level past the table uses the last entry, e.g. level 8 with three entries uses index
		// 2.
		return level < length ? level : length - 1;
	}

	/** The frame index at which the attack fires, or -1 (never) without a fire table. */
	public short getFrameId() {
		return frameOrder == null || frameOrder.length == 0 ? -1 : frameOrder[fireIndex(frameOrder.length)];
	}

	public int getOffsetX() {
		int dx = fireOffsetsX == null || fireOffsetsX.length == 0 ? 0 : fireOffsetsX[fireIndex(fireOffsetsX.length)];
		return (direction & 4) != 0 ? -dx : dx;
	}

	public int getOffsetY() {
		return bobOffsets == null || bobOffsets.length == 0 ? 0 : bobOffsets[fireIndex(bobOffsets.length)];
	}

	/**
	 * Reads the script's fire table: frame, x, y (a number or a list, one entry per level), shot
	 * (subtype of the type-2 shot node) and aim (spawnMode). Keys left out keep their values.
	 */
	public void setFire(LuaTable fire) {
		int[] list = readList(fire.get("frame"));
		if (list != null) {
			// Frames are stored as shorts and offsets as bytes, so offsets outside -128..127 wrap.
			frameOrder = new short[list.length];
			for (int i = 0; i < list.length; i++) {
				frameOrder[i] = (short) list[i];
			}
		}
		if ((list = readList(fire.get("x"))) != null) {
			fireOffsetsX = new byte[list.length];
			for (int i = 0; i < list.length; i++) {
				fireOffsetsX[i] = (byte) list[i];
			}
		}
		if ((list = readList(fire.get("y"))) != null) {
			bobOffsets = new byte[list.length];
			for (int i = 0; i < list.length; i++) {
				bobOffsets[i] = (byte) list[i];
			}
		}
		Long value;
		if ((value = Values.toLong(fire.get("shot"))) != null) {
			target = value.intValue();
		}
		if ((value = Values.toLong(fire.get("aim"))) != null) {
			spawnMode = value.intValue();
		}
	}

	private static int[] readList(Object value) {
		if (value == null) {
			return null;
		}
		if (!(value instanceof LuaTable)) {
			// A plain number becomes a one-entry list, which fireIndex then uses for every level.
			return new int[] { Values.toLong(value).intValue() };
		}
		LuaTable table = (LuaTable) value;
		int[] list = new int[table.length()];
		for (int i = 0; i < list.length; i++) {
			// Lua tables are 1-based, so entry i is read from key i + 1.
			list[i] = Values.toLong(table.get(i + 1)).intValue();
		}
		return list;
	}

	/** Drop item id and its chance in percent, rolled by finish(). */
	public void setDrop(int id, int chance) {
		dropId = id;
		dropChance = chance;
	}

	public ActionList getActions() {
		return actions;
	}

	public void setActions(ActionList actions) {
		this.actions = actions;
		if (actions != null) {
			actions.attach(this);
		}
	}

	/** Level.findNode claims only nodes out of play (state 0) that nobody has claimed. */
	public boolean isAvailable() {
		// destroy sets available back to true together with state 0, which makes the node
		// claimable again.
		return available && state == 0;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

	/** Per frame, from Level: nothing in state 0; else run the action list, advance the frame, tick(). */
	public void update() {
		// A pooled node runs no action list and keeps its frame frozen until it is shown again.
		if (state == 0) {
			return;
		}
		if (actions != null) {
			actions.update();
		}
		if (animation != null) {
			frame = animation.advanceFrame(sequence, frame);
		}
		tick();
	}

	/** Per-class logic, run by update(). */
	public void tick() {
	}

	/** Draws the current frame less the camera offset, mirrored when facing left (bit 4). */
	public void draw(Graphics g) {
		if (state == 0 || animation == null) {
			return;
		}
		GameScreen canvas = GameManager.getInstance().getCanvas();
		// Passes true for mirroring when direction bit 4 (left) is set.
		animation.draw(g, x - canvas.getOffsetX(), y - canvas.getOffsetY(), sequence, frame, 0, (direction & 4) != 0);
	}
}
