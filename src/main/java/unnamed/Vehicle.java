/*
 * An actor whose frame tables, speeds and attack behaviour are chosen by setSubType. setState
 * plays the table entry for a new state, with the frame index capped at 2, and posts old-state and
 * new-state events to the current Level. tick runs once per update: it spawns trail nodes by
 * aiMode, spawns projectiles or helper nodes while an attack animation is on its firing frame,
 * then runs the behaviour for the current state. activate and deactivate switch between the attack
 * and plain tables, and moveTowards sets the per-update step that stepMovement applies. For
 * subtype 8, setSubType also looks up three helper nodes in the Level and gives each of them an
 * action list.
 */
package unnamed;

/**
 * Vehicle or boss vehicle whose frame tables, speeds and AI depend on the kind set by setSubType; kinds
 * 7 and 8 run the health-driven attack patterns in activate().
 */
public final class Vehicle extends Actor
{
	// frame tables indexed by the facing frame; the *Attack tables are used while active
	private byte[] hMove;
	private byte[] hAttack;
	private byte[] hGuard;
	private byte[] hGuardAttack;
	private byte[] hJump;
	private byte[] hRun;
	private byte[] hRunAttack;
	private byte[] hDeath;
	private byte[] hFall;
	private byte[] hIdle;
	private byte[] hHit;
	// states 5 and 11 hold the sprite in place on these; state 12 fires on every frame of hFire
	private byte[] hPose;
	private byte[] hFire;
	/**
	 * Indexed by getLayer() in moveTowards and stepMovement; subtypes 7 and 8 have a single entry,
	 * so for them only layer 0 is a valid index.
	 */
	private byte[] speeds;
	/**
	 * Per-update displacement computed by moveTowards and applied when moveMode is 1; as bytes,
	 * the values are truncated by the casts.
	 */
	private byte stepX;
	private byte stepY;
	/**
	 * 0 moves by the direction bits at the layer's speed; 1 moves by stepX and stepY.
	 */
	private byte moveMode;
	/**
	 * Countdown of inactive state-2 updates before the next activate.
	 */
	private int timer;
	/**
	 * -1 turns off trail spawning in tick; updateStage sets 0 to 2, and setState(0) resets it to
	 * -1.
	 */
	private int aiMode = -1;
	/**
	 * Position inside the attack cycle of the current health band; activate wraps it back to 0.
	 */
	private int phase = 0;
	private short homeX;
	/**
	 * Helper nodes found in setSubType(8) and shown by tick when the attack target is 8 (top) or 2
	 * (left and right).
	 */
	private Actor top;
	private Actor left;
	private Actor right;
	public Vehicle()
	{
		this.type = 3;
		this.state = 0;
	}
	
	public final void setSubType(byte type)
	{
		this.subType = type;
		switch (this.subType)
		{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			{
				this.hIdle = new byte[] { 0 };
				// Move, hit and pose share one array, so a change to one table changes the others.
				this.hPose = this.hMove = this.hHit = new byte[] { 0, 1, 2 };
				this.hFire = this.hGuardAttack = this.hAttack = new byte[] { 3, 4, 5 };
				this.hGuard = new byte[] { 6, 7, 8 };
				this.hDeath = new byte[] { 9, 10, 11 };
				this.hFall = new byte[] { 12, 13, 14 };
				// The ends are -1; state 10 reads index << 1 or (index << 1) + 1, so moving down
				// (bit 32) at index 0 plays 15, and moving up (bit 16) at index 0 reads -1.
				this.hJump = new byte[] { -1, 15, 16, 17, 18, -1 };
				this.speeds = new byte[] { 3, 4, 5, 6, 7 };
				break;
			}
			case 5:
			{
				// Only subtype 5 assigns hRun and hRunAttack, which state 4 and activate in state
				// 4 read.
				this.hPose = this.hRun = this.hMove = this.hIdle = new byte[] { 0 };
				this.hFire = this.hRunAttack = new byte[] { 1 };
				this.hDeath = new byte[] { 2 };
				this.hFall = new byte[] { 3 };
				this.hHit = new byte[] { 4 };
				this.speeds = new byte[] { 2, 3, 4, 5, 6 };
				break;
			}
			case 6:
			{
				this.hIdle = new byte[] { 0 };
				this.hPose = this.hMove = this.hHit = new byte[] { 0, 1, 2 };
				this.hFire = this.hAttack = new byte[] { 3, 4, 5 };
				this.hGuard = new byte[] { 6, 7, 8 };
				this.hDeath = new byte[] { 9, 10, 11 };
				this.hFall = new byte[] { 12, 13, 14 };
				this.hJump = new byte[] { -1, 15, 16, 17, 18, -1 };
				this.speeds = new byte[] { 3, 4, 5, 6, 7 };
				break;
			}
			case 7:
			{
				this.hPose = this.hHit = this.hMove = this.hGuard = this.hIdle = new byte[] { 0 };
				this.hFire = this.hAttack = new byte[] { 1, 2, 3 };
				this.hDeath = new byte[] { 4 };
				this.hFall = new byte[] { 5 };
				// Subtype 7 keeps this frameOrder; subtype 8 replaces its frameOrder on every
				// activate.
				this.frameOrder = new short[] { 1, };
				this.speeds = new byte[] { 4 };
				break;
			}
			case 8:
			{
				this.hPose = this.hHit = this.hMove = this.hGuard = this.hIdle = new byte[] { 0 };
				this.hFire = this.hAttack = new byte[] { 1, 2, 3, 4, 5, 6 };
				this.hDeath = new byte[] { 7 };
				this.hFall = new byte[] { 8 };
				this.speeds = new byte[] { 4 };
				// This needs a current Level. Each helper that is found gets a two-step list: an
				// action of type 2 with value 2, followed by an action of type 13.
				Level task = GameManager.getInstance().getTask();
				this.top = task.findNode(0, 2);
				if (null != this.top)
				{
					ActionList action = new ActionList();
					Action msgAction = new Action();
					msgAction.setType((byte) 2);
					msgAction.setValue(2);
					action.add(msgAction);
					msgAction = new Action();
					msgAction.setType((byte) 13);
					action.add(msgAction);
					this.top.setActions(action);
				}
				this.left = task.findNode(0, 1);
				if (null != this.left)
				{
					ActionList action = new ActionList();
					Action msgAction = new Action();
					msgAction.setType((byte) 2);
					msgAction.setValue(2);
					action.add(msgAction);
					msgAction = new Action();
					msgAction.setType((byte) 13);
					action.add(msgAction);
					this.left.setActions(action);
				}
				this.right = task.findNode(0, 1);
				if (null != this.right)
				{
					ActionList action = new ActionList();
					Action msgAction = new Action();
					msgAction.setType((byte) 2);
					msgAction.setValue(2);
					action.add(msgAction);
					msgAction = new Action();
					msgAction.setType((byte) 13);
					action.add(msgAction);
					this.right.setActions(action);
				}
				break;
			}
		}
	}
	
	public final void setState(int state)
	{
		// Setting the current state again does nothing: no animation restarts and no events are
		// posted.
		if (this.state == state)
		{
			return;
		}
		// The frame index is capped, so level 5 plays entry 2 of the table.
		int index = this.level > 2 ? 2 : this.level;
		switch (state)
		{
			case 0:
			{
				this.aiMode = -1;
				break;
			}
			case 1:
			{
				playAnimation(this.hIdle[index]);
				break;
			}
			case 2:
			{
				this.timer = 8;
				// Entering state 2 records the current x as the home point; the kind 7 patrol in
				// tick() picks targets around homeX.
				this.homeX = this.targetX = (short) this.x;
				playAnimation(this.hMove[index]);
				break;
			}
			case 3:
			{
				playAnimation(this.hGuard[index]);
				break;
			}
			case 4:
			{
				playAnimation(this.hRun[index]);
				break;
			}
			case 5:
			{
				playAnimation(this.hPose[index]);
				break;
			}
			case 6:
			{
				// State 6 returns before recording the state or posting events, so the stored
				// state does not change here.
				if (null != this.actions)
				{
					this.actions.advance(false);
				}
				return;
			}
			case 7:
			{
				playAnimation(this.hDeath[index]);
				break;
			}
			case 8:
			{
				playAnimation(this.hFall[index]);
				break;
			}
			case 9:
			{
				playAnimation(this.hHit[index]);
				break;
			}
			case 10:
			{
				if ((this.direction & 32) != 0)
				{
					playAnimation(this.hJump[(index << 1) + 1]);
				}
				else if ((this.direction & 16) != 0)
				{
					playAnimation(this.hJump[index << 1]);
				}
				break;
			}
			case 11:
			{
				playAnimation(this.hPose[index]);
				break;
			}
			case 12:
			{
				// State 12 always uses the first fire frame, whatever the index.
				playAnimation(this.hFire[0]);
				break;
			}
		}
		// States 0 and unlisted values play nothing but are still recorded and reported.
		byte lastState = this.state;
		this.state = (byte) state;
		Level task = GameManager.getInstance().getTask();
		if (null != task)
		{
			// The old state (event 3) is posted before the new one (event 2), and only when a
			// Level exists.
			task.postEvent(3, this, new Long(lastState));
			task.postEvent(2, this, new Long(state));
		}
	}
	
	/**
	 * Clears the active flag and goes back to the plain table for the current state. The frame
	 * is not clamped here, unlike in setState.
	 */
	public final void deactivate()
	{
		this.active = false;
		switch (this.state)
		{
			case 2:
			{
				playAnimation(this.hMove[this.level]);
				break;
			}
			case 3:
			{
				playAnimation(this.hGuard[this.level]);
				break;
			}
			case 4:
			{
				playAnimation(this.hRun[this.level]);
				break;
			}
		}
	}
	
	/**
	 * Chooses the next attack from the health percentage. phase steps through a fixed cycle inside
	 * each health band, and timer sets the number of updates before tick() calls activate again.
	 * target selects the effect that tick() spawns.
	 */
	public final void activate()
	{
		this.active = true;
		// f defaults to the unclamped level, which is the frame used for subtypes other than 7 and
		// 8.
		int f = this.level;
		if (this.subType == 7)
		{
			// This is an integer percentage: 45 hp of 60 gives 4500 / 60 = 75, which falls in the
			// 60 to 80 band; 40 or less takes the last branch.
			int hpRatio = this.getHp() * 100 / this.getMaxHp();
			if (hpRatio > 80)
			{
				f = 0;
				this.target = 2;
				// Above 80% the timer alternates between 10 and 30 plus a random amount, while the
				// attack frame and target stay the same.
				if (this.phase == 0)
				{
					this.timer = 10;
					this.phase = 1;
				}
				else
				{
					this.timer = 30 + RandomUtil.nextInt(10);
					this.phase = 0;
				}
			}
			else if (60 < hpRatio && hpRatio <= 80)
			{
				if (this.phase == 0)
				{
					f = 2;
					this.target = 0;
					this.timer = 10;
					this.phase = 1;
				}
				else
				{
					f = 1;
					this.target = 3;
					this.timer = 20 + RandomUtil.nextInt(10);;
					this.phase = 0;
				}
			}
			else if (40 < hpRatio && hpRatio <= 60)
			{
				f = 0;
				this.target = 2;
				// The four-phase cycle fires three attacks 5 updates apart, then waits longer
				// after phase 3.
				if (this.phase == 3)
				{
					this.timer = 10 + RandomUtil.nextInt(10);
				}
				else
				{
					this.timer = 5;
				}
				this.phase++;
				this.phase = this.phase > 3 ? 0 : this.phase; 
			}
			else
			{
				// Below 40% the phases rotate through three attack kinds at 5 updates each, then
				// pause after phase 3.
				switch (this.phase)
				{
					case 0:
					{
						f = 0;
						this.target = 2;
						this.timer = 5;
						break;
					}
					case 1:
					{
						f = 2;
						this.target = 0;
						this.timer = 5;
						break;
					}
					case 2:
					{
						f = 1;
						this.target = 3;
						this.timer = 5;
						break;
					}
					case 3:
					{
						f = 0;
						this.target = 2;
						this.timer = 10 + RandomUtil.nextInt(10);
						break;
					}
				}
				this.phase++;
				this.phase = this.phase > 3 ? 0 : this.phase; 
			}
		}
		else if (this.subType == 8)
		{
			int hpRatio = this.getHp() * 100 / this.getMaxHp();
			if (hpRatio > 80)
			{
				// frameOrder is replaced on every activate, so the last branch taken decides it.
				this.frameOrder = new short[] { 0, };
				if (this.phase == 0)
				{
					f = 0;
					this.target = 0;
					this.timer = 5;
					this.phase = 1;
				}
				else
				{
					f = 1;
					this.target = 1;
					this.timer = 20 + RandomUtil.nextInt(10);;
					this.phase = 0;
				}
			}
			else if (60 < hpRatio && hpRatio <= 80)
			{
				if (this.phase == 0)
				{
					this.frameOrder = new short[] { 2, };
					f = 5;
					this.target = 4;
					this.timer = 5;
					this.phase = 1;
				}
				else
				{
					this.frameOrder = new short[] { 0, };
					f = 1;
					this.target = 1;
					this.timer = 20 + RandomUtil.nextInt(10);;
					this.phase = 0;
				}
			}
			else if (40 < hpRatio && hpRatio <= 60)
			{
				switch (this.phase)
				{
					case 0:
					{
						this.frameOrder = new short[] { 2, };
						f = 5;
						this.target = 4;
						this.timer = 5;
						break;
					}
					case 1:
					{
						this.frameOrder = new short[] { 1, };
						f = 3;
						this.target = 8;
						this.timer = 2;
						break;
					}
					case 2:
					{
						this.frameOrder = new short[] { 1, };
						f = 4;
						this.target = 2;
						this.timer = 20 + RandomUtil.nextInt(10);
						break;
					}
				}
				this.phase++;
				// This band cycles through three phases only (0..2). Coming from a four-phase band
				// with phase 3 matches no case, so f, target and timer keep their old values for
				// that one activate.
				this.phase = this.phase > 2 ? 0 : this.phase; 
			}
			else
			{
				switch (this.phase)
				{
					// The short timers of 2 make this the fastest cycle; phase 3 gives the only
					// long pause.
					case 0:
					{
						this.frameOrder = new short[] { 0, };
						f = 2;
						this.target = 3;
						this.timer = 2;
						break;
					}
					case 1:
					{
						this.frameOrder = new short[] { 0, };
						f = 1;
						this.target = 1;
						this.timer = 2;
						break;
					}
					case 2:
					{
						this.frameOrder = new short[] { 2, };
						f = 5;
						this.target = 4;
						this.timer = 2;
						break;
					}
					case 3:
					{
						this.frameOrder = new short[] { 0, };
						f = 0;
						this.target = 0;
						this.timer = 10 + RandomUtil.nextInt(10);
						break;
					}
				}
				this.phase++;
				this.phase = this.phase > 3 ? 0 : this.phase; 
			}
		}
		// Only states 2, 3 and 4 play an attack frame; in other states activate only updates f,
		// target, timer and phase.
		switch (this.state)
		{
			case 2:
			{
				// f stays within range for the boss subtypes: up to 5 in the six-entry subtype 8
				// table and up to 2 in the three-entry subtype 7 table.
				playAnimation(this.hAttack[f]);
				break;
			}
			case 3:
			{
				playAnimation(this.hGuardAttack[f]);
				break;
			}
			case 4:
			{
				playAnimation(this.hRunAttack[f]);
				break;
			}
		}
	}
	/**
	 * Spawns the effect node chosen by target at this vehicle and sends it toward a point picked by
	 * spawnMode: the player's x, the player's x plus a random offset, or a random x below 240.
	 */
	private void spawnEffect()
	{	
		Level task = GameManager.getInstance().getTask();
		Player player = GameManager.getInstance().getPlayer();
		int dx = 0;
		if (this.spawnMode == 0)
		{
			dx = player.getX();
		}
		else if (this.spawnMode == 1)
		{
			dx = player.getX() + RandomUtil.nextRemainder(24);
		}
		else
		{
			dx = RandomUtil.nextInt(240);
		}
		Actor effect = task.findNode(2, this.target);
		if (null != effect)
		{
			effect.showAt(this.x + this.getOffsetX(), this.y + this.getOffsetY(), 8, (byte) 32);
			// The aim point is 16 above the player's y.
			effect.launch(dx, player.getY() - 16);
		}
	}
	public final void updateStage()
	{
		// Above 75%, or at 0 and below, aiMode is left unchanged; for example 30 hp of 100 gives
		// 30 and sets aiMode to 1.
		int hpRatio = this.getHp() * 100 / this.getMaxHp();
		if (hpRatio > 50 && hpRatio <= 75)
		{
			this.aiMode = 0;
		}
		else if (hpRatio > 25 && hpRatio <= 50)
		{
			this.aiMode = 1;
		}
		else if (hpRatio > 0 && hpRatio <= 25)
		{
			this.aiMode = 2;
		}
	}
	/**
	 * If the move changes the speed index, the vehicle is reinserted into the level so the level's
	 * ordering stays current.
	 */
	public final void showAt(int x, int y, int z, byte direction)
	{
		// The layer is read before the move so a change can be detected afterwards.
		int s = this.getLayer();
		super.place(x, y, z, direction);
		this.advance(); // after the move, so state 2 takes home at the new x
		if (s != this.getLayer())
		{
			Level task = GameManager.getInstance().getTask();
			task.reinsertNode(this);
		}
	}
	
	public final void moveTowards(int x, int y)
	{
		// The target is stored even when the vehicle is already there; in that case moveMode and
		// the steps keep their old values.
		this.targetX = (short) x;
		this.targetY = (short) y;
		if (x == this.getX() && y == this.getY())
		{
			return;
		}
		this.moveMode = 1;
		// The longer axis moves at full speed and the other is scaled to match: from (0,0) to
		// (100,40) at speed 4, stepX = 4*100/100 = 4 and stepY = 40*4/100 = 1. A tie goes to the y
		// branch, whose divisor is nonzero because the early return excluded the zero move.
		if (Math.abs(x - this.getX()) > Math.abs(y - this.getY()))
		{
			this.stepX = (byte) (this.speeds[this.getLayer()] * (x - this.getX()) / Math.abs(x - this.getX()));
			this.stepY = (byte) ((y - this.getY()) * Math.abs(this.stepX) / Math.abs(x - this.getX()));
			this.direction = x < this.getX() ? (byte) 4 : (byte) 8;
		}
		else
		{
			this.stepY = (byte) (this.speeds[this.getLayer()] * (y - this.getY()) / Math.abs(y - this.getY()));
			this.stepX = (byte) ((x - this.getX()) * Math.abs(this.stepY) / Math.abs(y - this.getY()));
			this.direction = y < this.getY() ? (byte) 16 : (byte) 32;
		}
	}
	private void stepMovement()
	{
		switch (this.moveMode)
		{
			case 0:
			{
				// Bits 4 and 8 are left and right, and bits 16 and 32 are up and down; one
				// horizontal and one vertical bit can combine into a diagonal move.
				if ((this.direction & 4) != 0)
				{
					this.x -= this.speeds[this.getLayer()];
				}
				else if ((this.direction & 8) != 0)
				{
					this.x += this.speeds[this.getLayer()];
				}
				if ((this.direction & 16) != 0)
				{
					this.y -= this.speeds[this.getLayer()];
				}
				else if ((this.direction & 32) != 0)
				{
					this.y += this.speeds[this.getLayer()];
				}
				break;
			}
			case 1:
			{
				this.x += this.stepX;
				this.y += this.stepY;
				break;
			}
		}
	}
	public final void tick()
	{
		// While aiMode is set, every third frame spawns a type-6 node chosen by aiMode at the
		// vehicle's position.
		if (this.aiMode != -1 && GameManager.getFrameCount() % 3 == 1)
		{
			Level task = GameManager.getInstance().getTask();
			Actor effect = task.findNode(6, this.aiMode);
			if (null != effect)
			{
				effect.showAt(this.x, this.y, this.level, this.direction);
			}
		}
		bossEffects:
		if (this.isActive() && (short) (this.frame & 0x3ff) == this.getFrameId())
		{
			if (this.subType == 7)
			{
				Level task = GameManager.getInstance().getTask();
				Player player = GameManager.getInstance().getPlayer();
				int[] xs;
				if (this.target == 2)
				{
					xs = new int[] { 45, 60 };
					// bobOffsets is read at i >> 1, so each pair of x offsets shares one y offset;
					// here both xs use -68.
					bobOffsets = new byte[] { -68 };
				}
				else if (this.target == 3)
				{
					xs = new int[] { -8, 12, -8, 12 };
					bobOffsets = new byte[] { -72, -63 };
				}
				else
				{
					xs = new int[] { -53, -32, -53, -32 };
					bobOffsets = new byte[] { -72, -63 };
					// Target 0, set in the 60 to 80 band, lands here and spawns type-3 nodes from
					// the wider offsets.
					this.target = 3;
				}
				// Facing left (bit 4) mirrors the x offsets.
				boolean mode = (this.direction & 4) != 0;
				for (int i = 0; i < xs.length; ++i)
				{
					Actor effect = task.findNode(2, this.target);
					if (null != effect)
					{
						effect.showAt(mode?this.x - xs[i]:this.x + xs[i], this.y + this.bobOffsets[i >> 1], 8, (byte) 32);
						effect.launch(player.getX(), player.getY() - 16);
					}
				}
			}
			else if (this.subType == 8)
			{
				Level task = GameManager.getInstance().getTask();
				Player player = GameManager.getInstance().getPlayer();
				int dx = 0;
				int[] xs = null;
				if (this.target == 0)
				{
					xs = new int[] { 0 };
					bobOffsets = new byte[] { -105 };
					dx = RandomUtil.nextInt(240);
				}
				else if (this.target == 1)
				{
					xs = new int[] { -66, -43, 66, 43 };
					bobOffsets = new byte[] { -82, -98 };
					dx = player.getX() + RandomUtil.nextRemainder(24);
				}
				else if (this.target == 3)
				{
					xs = new int[] { -45, 45, -45, 45, -45,45, -45, 45, -45, 45 };
					bobOffsets = new byte[] { -70, -62, -55, -48, -41 };
					dx = player.getX();
				}
				else if (this.target == 4)
				{
					xs = new int[] { -98, 98 };
					bobOffsets = new byte[] { 25, 25 };
					dx = player.getX() + RandomUtil.nextRemainder(24);
				}
				else if (this.target == 8)
				{
					// Targets 8 and 2 show the helper nodes instead of projectiles and leave the
					// labeled block, so the loop below runs only for targets that set xs.
					if (null != this.top)
					{
						this.top.showAt(this.x, this.y - 8, this.level + 1, this.direction);
						this.top.advance();
						this.top.getActions().setTiming(0, 0);
					}
					break bossEffects;
				}
				else if (this.target == 2)
				{
					if (null != this.left)
					{
						this.left.showAt(this.x - 40, this.y - 5, this.level + 1, this.direction);
						this.left.advance();
						this.left.getActions().setTiming(0, 0);
					}
					if (null != this.right)
					{
						this.right.showAt(this.x + 40, this.y - 5, this.level + 1, this.direction);
						this.right.advance();
						this.right.getActions().setTiming(0, 0);
					}
					break bossEffects;
				}
				boolean mode = (this.direction & 4) != 0;
				for (int i = 0; i < xs.length; ++i)
				{
					Actor effect = task.findNode(2, this.target);
					if (null != effect)
					{
						effect.showAt(mode?this.x - xs[i]:this.x + xs[i], this.y + this.bobOffsets[i >> 1], 8, (byte) 32);
						effect.launch(dx, player.getY() - 16);
					}
				}
			}
			else
			{
				this.spawnEffect();
			}
		}
		switch (this.state)
		{
			case 0:
			{
				return;
			}
			case 2:
			{
				if (this.subType == 8 || this.subType == 7)
				{
					if (this.subType == 7)
					{
						if (this.targetX == this.x)
						{
							// index is 4 (new target left of home) or 8 (right of home), as in
							// the player's wander.
							int index = (RandomUtil.nextInt(2) + 1) << 2;
							int movement = RandomUtil.nextRemainder(100);
							switch (index)
							{
								case 4:
								{
									// The new target lies up to the random movement away from
									// homeX, on the side chosen by index.
									this.targetX = (short) (this.homeX - movement);
									break;
								}
								case 8:
								{
									this.targetX = (short) (this.homeX + movement);
									break;
								}
							}
						}
						else
						{
							// The vehicle walks one unit per update toward targetX and picks a new
							// target on arrival.
							if (this.targetX > this.x)
							{
								++this.x;
							}
							else if (this.targetX < this.x)
							{
								--this.x;
							}
						}
					}
					if (this.isActive())
					{
						// When the attack animation ends, deactivate plays the plain table entry,
						// and hMove[0] then overrides it.
						if (this.animation.isLastFrame(this.sequence, this.frame))
						{
							this.deactivate();
							playAnimation(this.hMove[0]);
						}
					}
					else
					{
						// Post-decrement: a timer of 5 calls activate on the sixth inactive update.
						if (this.timer-- == 0)
						{
							activate();
						}
					}
				}
				break;
			}
			case 3:
			case 4:
			{
				this.stepMovement();
				break;
			}
			case 6:
			{
				// On the last frame the action list advances, or the actor itself advances if it
				// has no list.
				if (this.animation.isLastFrame(this.sequence, this.frame))
				{
					if (null != this.actions)
					{
						this.actions.advance(false);
					}
					else
					{
						this.advance();
					}
					return;
				}
				break;
			}
			case 7:
			{
				int effectID = 4;
				int nodeID = 5;
				Actor actor = null;
				
				
				Level task = GameManager.getInstance().getTask();
				// Each death update spawns a type-5 node; the boss subtypes place it at a random
				// point inside the bounds, read as [x0, y0, x1, y1].
				actor = task.findNode(nodeID, effectID);
				if (null != actor)
				{
					int x = 0;
					int y = 0;
					
					if (this.subType != 8 && this.subType != 7)
					{
						x = this.x + this.getOffsetX();
						y = this.y + this.getOffsetY();
						actor.showAt(x, y, this.level, this.direction);
					}
					else
					{
						int[] rect = this.getBounds();
						if (null != rect)
						{
							x = rect[0] + RandomUtil.nextInt(rect[2] - rect[0]);
							y = rect[1] + RandomUtil.nextInt(rect[3] - rect[1]);
							actor.showAt(x, y, this.level, this.direction);
						}
					}
					
				}
				if (this.animation.isLastFrame(this.sequence, this.frame))
				{
					task = GameManager.getInstance().getTask();
					if (null != task)
					{
						effectID = 5;
						int sfxID = 0;
						// Subtype 3 also throws one node of id 7, and subtypes 4 and 5 throw one
						// of id 8, before the five id-6 nodes; finish runs after all of them.
						if (this.subType == 4
							|| this.subType == 3
							|| this.subType == 5)
						{
							sfxID = this.subType == 3? 7 : 8;
							actor = task.findNode(effectID, sfxID);
							if (null != actor)
							{
								actor.showAt(this.x, this.y, this.level, this.direction);
								actor.launch(RandomUtil.nextRemainder(113) + this.x, this.y);
							}
						}
						for (int i = 0; i < 5; ++i)
						{
							sfxID = 6;
							actor = task.findNode(effectID, sfxID);
							if (null != actor)
							{
								actor.showAt(this.x, this.y, this.level, this.direction);
								actor.launch(RandomUtil.nextRemainder(113) + this.x, this.y);
							}
						}
					}
					this.finish();
				}
				break;
			}
			case 8:
			{
				if (this.animation.isLastFrame(this.sequence, this.frame))
				{
					// State 8 removes the actor once its last frame has played.
					this.destroy();
					return;
				}
				break;
			}
			case 9:
			{
				if (this.animation.isLastFrame(this.sequence, this.frame))
				{
					if (this.subType == 5)
					{
						// Subtype 5 hands its movement to node (3, 4), copying the target, step
						// values, moveMode and a copy of its action list. This requires that node
						// to be a Vehicle and this actor's action list to be non-null.
						Level task = GameManager.getInstance().getTask();
						Actor reward = task.findNode(3, 4);
						if (null != reward)
						{
							reward.showAt(this.x, this.y, this.level, this.direction);
							reward.targetX = this.targetX;
							reward.targetY = this.targetY;
							((Vehicle)reward).stepX = this.stepX;
							((Vehicle)reward).stepY = this.stepY;
							((Vehicle)reward).moveMode = this.moveMode;

							reward.setActions(this.actions.copy());
							reward.getActions().advance(true);
						}
						this.destroy();
					}
					this.destroy();
				}
				break;
			}
			case 10:
			{
				this.stepMovement();
				break;
			}
			case 12:
			{
				// State 12 spawns an effect on every update and removes the actor once its last
				// frame has played.
				this.spawnEffect();
				if (this.animation.isLastFrame(this.sequence, this.frame))
				{
					this.destroy();
				}
				break;
			}
		}
	}
}
