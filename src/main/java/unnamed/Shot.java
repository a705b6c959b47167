/*
 * Drives one projectile actor from setup to impact. setSubType fills its frame tables and motion
 * values, showAt places it and plays its start frame, and launch aims it at a target, computes
 * per-tick steps and enters flight state 11. tick then moves it each frame, in a straight line for
 * motion type 1 or an arc for type 2, until y reaches the target height (for the arc no sooner
 * than tick 10). At that point resetMotion fetches an actor from the level, shows it at the shot's
 * spot as an Explosion and finishes the shot. setSubType needs to run before showAt and launch,
 * since setState and tick read the arrays it sets.
 */
package unnamed;

public final class Shot extends Actor
{
	/**
	 * setSubType points frameOne, frames and frameMove at one shared two-element array, and
	 * frameTwo and frameEnd at one shared one-element array; setState picks among them by state.
	 */
	private byte[]				frameTwo;
	private byte[]				frameOne;
	private byte[] 				frames;
	private byte[]				frameMove;						// state 3: the flight frames
	private byte[]				frameEnd;						// states 8 and 9: the last flight frame
	/**
	 * Only playAt reads startVelocity and speed, passing them as the two arguments of the level's
	 * findNode; every subtype sets startVelocity to 5.
	 */
	private byte				startVelocity;
	private byte				speed;
	/**
	 * In motion type 1 accelX and accelY are the per-tick steps; in type 2 accelX is the per-tick
	 * horizontal step and accelY the arc's launch power.
	 */
	private byte				accelX;
	private byte				accelY;
	private byte				motionType;						// motion type
	/**
	 * Y at launch, the base height of the type 2 arc.
	 */
	private int				startY;
	/**
	 * Ticks since launch, zeroed by launch and by state 0.
	 */
	private int				frameCounter;
	/**
	 * Handed to the Explosion's setMode when the shot ends.
	 */
	private byte 				hitFrames;
	/**
	 * Set once the flight may end; tick ends it only when y also equals targetY.
	 */
	private boolean 			finished;
	
	public Shot()
	{
		this.type = 2;
		this.state = 0;
		this.level = 8;
	}

	/**
	 * Covers subtypes 0 to 11; any other value changes only subType. Subtypes 1 and 11 use motion
	 * type 2 and set no accel values, because launch computes them; the rest use type 1 with base
	 * steps of 6 or 12.
	 */
	public final void setSubType(byte type)
	{
		this.subType = type;
		switch (type)
		{
		case 0:
			this.frameMove = this.frames = this.frameOne = new byte[] { 0, 1 };
			this.frameEnd = this.frameTwo = new byte[] { 1 };
			this.startVelocity = 5;
			this.speed = 1;
			this.motionType = 1;
			this.hitFrames = 2;
			this.accelX = 6;
			this.accelY = 6;
			break;
		case 1:
			this.frameMove = this.frames = this.frameOne = new byte[] { 2, 3 };
			this.frameEnd = this.frameTwo = new byte[] { 3 };
			this.startVelocity = 5;
			this.speed = 2;
			this.motionType = 2;
			this.hitFrames = 2;
			break;
		case 2:
			this.frameMove = this.frames = this.frameOne = new byte[] { 4, 5 };
			this.frameEnd = this.frameTwo = new byte[] { 5 };
			this.startVelocity = 5;
			this.speed = 5;
			this.motionType = 1;
			this.hitFrames = 2;
			this.accelX = 6;
			this.accelY = 6;
			break;
		case 3:
			this.frameMove = this.frames = this.frameOne = new byte[] { 6, 7 };
			this.frameEnd = this.frameTwo = new byte[] { 7 };
			this.startVelocity = 5;
			this.speed = 3;
			this.motionType = 1;
			this.hitFrames = 2;
			this.accelX = 6;
			this.accelY = 6;
			break;
		case 4:
			this.frameMove = this.frames = this.frameOne = new byte[] { 8, 9 };
			this.frameEnd = this.frameTwo = new byte[] { 9 };
			this.startVelocity = 5;
			this.speed = 3;
			this.motionType = 1;
			this.hitFrames = 2;
			this.accelX = 6;
			this.accelY = 6;
			break;
		case 5:
			this.frameMove = this.frames = this.frameOne = new byte[] { 10, 11 };
			this.frameEnd = this.frameTwo = new byte[] { 11 };
			this.startVelocity = 5;
			this.speed = 9;
			this.motionType = 1;
			this.hitFrames = 2;
			this.accelX = 6;
			this.accelY = 6;
			break;
		case 6:
			this.frameMove = this.frames = this.frameOne = new byte[] { 12, 13 };
			this.frameEnd = this.frameTwo = new byte[] { 13 };
			this.startVelocity = 5;
			this.speed = 3;
			this.motionType = 1;
			this.hitFrames = 2;
			this.accelX = 6;
			this.accelY = 6;
			break;
		case 7:
			this.frameMove = this.frames = this.frameOne = new byte[] { 14, 15 };
			this.frameEnd = this.frameTwo = new byte[] { 15 };
			this.startVelocity = 5;
			this.speed = 3;
			this.motionType = 1;
			this.hitFrames = 2;
			this.accelX = 6;
			this.accelY = 6;
			break;
		case 8:
			this.frameMove = this.frames = this.frameOne = new byte[] { 16, 17 };
			this.frameEnd = this.frameTwo = new byte[] { 17 };
			this.startVelocity = 5;
			this.speed = 3;
			this.motionType = 1;
			this.hitFrames = 2;
			this.accelX = 6;
			this.accelY = 6;
			break;
		case 9:
			this.frameMove = this.frames = this.frameOne = new byte[] { 18, 19 };
			this.frameEnd = this.frameTwo = new byte[] { 19 };
			this.startVelocity = 5;
			this.speed = 3;
			this.motionType = 1;
			this.hitFrames = 1;
			this.accelX = 12;
			this.accelY = 12;
			break;
		case 10:
			this.frameMove = this.frames = this.frameOne = new byte[] { 20, 21 };
			this.frameEnd = this.frameTwo = new byte[] { 21 };
			this.startVelocity = 5;
			this.speed = 4;
			this.motionType = 1;
			this.hitFrames = 1;
			this.accelX = 12;
			this.accelY = 12;
			break;
		case 11:
			this.frameMove = this.frames = this.frameOne = new byte[] { 22, 23 };
			this.frameEnd = this.frameTwo = new byte[] { 23 };
			this.startVelocity = 5;
			this.speed = 3;
			this.motionType = 2;
			this.hitFrames = 1;
			break;
		}
	}

	/**
	 * Repeating the current state returns early, so its animation is not restarted. State 0 clears
	 * flight data but keeps the frame arrays; states with no case only store the new number.
	 */
	public final void setState(int state)
	{
		if (this.state == state)
		{
			return;
		}

		// The constructor sets level to 8, which is above 4, so the frame arrays are normally read
		// at index 0.
		int level = this.level;
		if (level > 4)
		{
			level = 0;
		}
		
		switch (state)
		{
		case 0:
			this.subType = -1;
			this.frameCounter = 0;
			this.targetX = 0;
			this.targetY = 0;
			this.finished = false;
			break;
		case 1:
			playAnimation(this.frameOne[level]);
			break;
		case 3:
			playAnimation(this.frameMove[level]);
			break;
		case 7:
			playAnimation(this.frameTwo[level]);
			break;
		case 8:
			playAnimation(this.frameEnd[level]);
			break;
		case 9:
			playAnimation(this.frameEnd[level]);
			break;
		case 11:
			playAnimation(this.frames[level]);
			break;
		}
		this.state = (byte) state;
	}

	public final void activate()
	{
		this.active = true;
	}

	public final void deactivate()
	{
		this.active = false;
	}

	public final void resetMotion()
	{
		playAt(this.startVelocity, this.speed);
	}

	/**
	 * place can move the shot to another layer; when getLayer changes, the level reinserts the
	 * node so its ordering follows the new layer.
	 */
	public final void showAt(int x, int y, int z, byte properties)
	{
		int level1 = getLayer();
		
		// Move object to new spatial location.
		place(x, y, z, properties);
		
		int level2 = getLayer();
		if (level1 != level2)
		{
			Level level = GameManager.getInstance().getTask();
			level.reinsertNode(this);
		}
		
		setState(1);
	}

	/**
	 * Reached through resetMotion. The found actor is shown at the shot's position, level and
	 * direction and given hitFrames as its mode; finish runs even when no actor is found.
	 */
	private void playAt(int x, int y)
	{
		Level level = GameManager.getInstance().getTask();
		Actor actor = level.findNode(x, y);
		if (actor != null)
		{
			actor.showAt(this.x, this.y, this.level, this.direction);
			((Explosion) actor).setMode(this.hitFrames);
		}
		finish();
	}
	
	public final void launch(int x, int y)
	{
		this.targetX = (short) x;
		this.targetY = (short) y;
		this.startY = this.y;
		
		// Direction 0x10 means the target is above (smaller y); a target at the same height counts
		// as 0x20.
		if (this.targetY < this.startY)
		{
			setDirection((byte) 0x10);
		}
		else
		{
			setDirection((byte) 0x20);
		}
		
		this.frameCounter = 0;
		
		if (this.motionType == 1)
		{
			if (getDirection() == 0x10)
			{
				// Upward flight needs a negative vertical step.
				this.accelY = (byte) -this.accelY;
			}
			
			// Example: x=100, targetX=160, y=200, targetY=140, accelY 6: direction 0x10, accelY
			// becomes -6 and accelX = 60*6/60 = 6, so each tick moves 6 right and 6 up. When the
			// heights are equal accelX keeps the subtype's value. The quotient is cast to byte.
			if (this.targetY != this.y)
			{
				this.accelX = (byte) (((this.targetX - this.x) *
					Math.abs(this.accelY)) / 
					Math.abs((this.targetY - this.y)));
			}
		}
		else if (this.motionType == 2)
		{
			// dx is the target's height above the launch point. tick sets y to startY minus
			// (power*t - 2*t*t), so at tick 10 the shot is 10*power - 200 above start: 230, 200,
			// 160, 120 and 100 for the bands, and 20 below start for power 18.
			int dx = ((this.y - this.targetY) );
			int power = 0;
			if (dx >= 200)
			{
				power = 43;
			}
			else if (160 <= dx && dx < 200)
			{
				power = 40;
			}
			else if (120 <= dx && dx < 160)
			{
				power = 36;
			}
			else if (80 <= dx && dx < 120)
			{
				power = 32;
			}
			else if (0 <= dx && dx < 80)
			{
				power = 30;
			}
			else
			{
				power = 18;
			}
			this.accelY = (byte) power;
			// A twelfth of the horizontal distance per tick, truncated toward zero.
			this.accelX = (byte) ((this.targetX - this.x) / 12);
		}

		setState(11);
	}

	public final void tick()
	{
		switch (this.state)
		{
		case 7:
		{
			// States 7, 8 and 9 wait for their animation's last frame; 7 then calls resetMotion,
			// while 8 and 9 finish directly.
			if (animation.isLastFrame(this.sequence, this.frame))
			{
				resetMotion();
			}
		}
			break;
		case 8:
		case 9:
		{
			if (animation.isLastFrame(this.sequence, this.frame))
			{
				finish();
			}
		}
			break;
		case 11:
		{
			this.frameCounter += 1;
			switch (this.motionType)
			{
			case 0:
			{
				if ((this.direction & 0x04) != 0)
				{
					this.x -= ((byte[]) null)[getLayer()];
				}
				else if ((this.direction & 0x08) != 0)
				{
					this.x += ((byte[]) null)[getLayer()];
				}
				if ((this.direction & 0x10) != 0)
				{
					this.y -= ((byte[]) null)[getLayer()] >> 1;
				}
				else if ((this.direction & 0x20) != 0)
				{
					this.y += ((byte[]) null)[getLayer()] >> 1;
				}
			}
				break;
			case 1:
			{
				// finished is set on every tick in type 1; clamping y to targetY once it has
				// reached or passed it lets the equality test below succeed exactly.
				this.x += this.accelX;
				this.y += this.accelY;
				if (getDirection() == 0x20)
				{
					this.finished = true;
					this.y = (this.y >= (this.targetY) ? (int) (this.targetY)
							: this.y);
				}
				else if (getDirection() == 0x10)
				{
					this.finished = true;
					this.y = (this.y <= (this.targetY) ? (int) (this.targetY)
							: this.y);
				}
			}
				break;
			case 2:
			{
				this.x += this.accelX;
				// Example with accelY 30: tick 1 puts the shot 28 above startY, it peaks at 112 on
				// ticks 7 and 8, and it is 100 above at tick 10.
				int dx = ((this.accelY * this.frameCounter) - ((this.frameCounter * this.frameCounter) << 1));
				this.y = (this.startY - dx);
				if (this.frameCounter == (10))
				{
					this.finished = true;
				}
				// From tick 10 on, any y at or below targetY is clamped to it, so the shot ends on
				// the first descending tick that reaches the target height.
				if (this.finished == true)
				{
					this.y = (this.y >= (this.targetY) ? (int) (this.targetY)
							: this.y);
				}
			}
				break;
			}
			// Reaching the target calls resetMotion, which spawns the hit actor and finishes the
			// shot.
			if (this.finished && (this.targetY == this.y))
			{
				resetMotion();
			}
			// The first flight frame switches to the second once its animation has ended.
			if ((this.sequence == (this.frames[0]))
					&& this.animation.isLastFrame(this.sequence, this.frame))
			{
				playAnimation(this.frames[1]);
			}
		}
		}
	}
}
