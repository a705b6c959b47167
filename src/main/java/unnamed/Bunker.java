package unnamed;

/**
 * Actor of type 1. It plays a hurt animation as health crosses each threshold. When its death
 * animation ends, it scatters the actors found under spawnId and then finishes.
 */
public final class Bunker extends Actor {
	
	/**
	 * setSubType fills these tables. Move, cast and hurt frames are indexed by stage; the others
	 * are read only at index 0.
	 */
	private byte[] moveFrames;
	
	private byte[] castFrames;
	
	private byte[] hurtFrames;
	
	private byte[] deathFrames;
	
	private byte[] summonFrames;
	
	// State 1 shows the first standing frame, state 9 the death frame.
	private byte[] appearFrames;
	
	private byte[] vanishFrames;
	
	/**
	 * Counts the health thresholds passed, from 0 to 3. Only updateStage raises it, and
	 * setSubType(0) resets it to 0.
	 */
	private int stage;
	
	/**
	 * tick compares this with -1, but the field starts at 0 until setTargetId is called.
	 */
	private int targetId;
	
	/**
	 * -1 skips the scatter at the end of the death animation.
	 */
	private int spawnId = -1;
	
	public Bunker() {
		type = 1;
		state = 0;
	}
	
	public final void setSubType(byte state) {
		this.subType = state;
		// Only subtype 0 fills the frame tables. Any other value leaves them as they were.
		switch (state) {
		case 0:
			// appearFrames shares moveFrames' array and vanishFrames shares deathFrames' array, so
			// changing one changes the other.
			appearFrames = moveFrames = new byte[] { 0, 1, 2, 3 };
			castFrames = new byte[] { 4, 5, 6, 7 };
			hurtFrames = new byte[] { 8, 9, 10 };
			vanishFrames = deathFrames = new byte[] { 11 };
			summonFrames = new byte[] { 12 };
			stage = 0;
			break;
		}
	}
	
	public final void setTargetId(int targetId) {
		this.targetId = targetId;
	}
	
	public final void setSpawnId(int spawnId) {
		this.spawnId = spawnId;
	}

	public final void setState(int newState) {
		// Re-entering the current state neither restarts the animation nor posts any events.
		if (state == newState) {
			return;
		}
		Level level;
		switch (newState) {
		case 9:
			playAnimation(
				vanishFrames[0]);
			break;
		case 6:
			playAnimation(castFrames[stage]);
			break;
		case 13:
			playAnimation(hurtFrames[stage]);
			break;
		case 1:
			playAnimation(
				appearFrames[0]);
			break;
		case 8:
			playAnimation(
				summonFrames[0]);
			break;
		case 7:
			playAnimation(deathFrames[0]);
			break;
		case 2:
			playAnimation(moveFrames[stage]);
			break;
		}
		// The old state is saved before the assignment so that event 3 can report it.
		byte previous = state;
		state = (byte)newState;
		if ((level = GameManager.getInstance().getTask())
				!= null) {
			// Posts event 3 with the old state, then event 2 with the new one.
			level.postEvent(3, this,
				new Long(previous));
			level.postEvent(2, this,
				new Long(newState));
		}
	}
	
	// Plays the hurt animation once each time health drops past 75%, 50% and 25%.
	public final void updateStage() {
		// Stage thresholds are not checked while the hurt animation is playing.
		if (getState() == 13) {
			return;
		}
		// The base update also runs only outside state 13.
		super.updateStage();
		// Integer percentage. For example, 30 of 40 hp gives 75, which enters the first band.
		int percentage = getHp() * 100 / getMaxHp();
		// A percentage of 0 or less, or above 75, matches no band and leaves the stage unchanged.
		if (percentage > 50 && percentage <= 75) {
			// Each band fires only while the stage is below it, so each threshold plays the hurt
			// animation at most once, and a hit that skips a band still moves the stage on.
			if (stage < 1) {
				// setState(13) runs before the stage is raised, so the hurt frame comes from the
				// old stage. Crossing 75% plays hurtFrames[0].
				setState(13);
				stage = 1;
			}
		} else if (percentage > 25 && percentage <= 50) {
			if (stage < 2) {
				setState(13);
				stage = 2;
			}
		} else if (percentage > 0 && percentage <= 25) {
			if (stage < 3) {
				setState(13);
				stage = 3;
			}
		}
	}
	
	public final void deactivate() {
		active = false;
	}
	
	public final void activate() {
		active = true;
	}

	public final void showAt(int x, int y, int z, byte direction) {
		int previousDepth = getLayer();
		place(x, y,
			z, direction);
		if (previousDepth != getLayer()) {
			Level level;
			level = GameManager.getInstance().getTask();
			level.reinsertNode(this);
		}
		// advance runs whether or not the layer changed.
		advance();
	}
	
	public final void tick() {
		Level level;
		Actor target;
		switch (state) {
		case 6:
			// Cast and hurt both return to state 2 on their last frame.
			if (animation.isLastFrame(sequence, frame)) {
				setState(2);
			}
			break;
		case 7:
			// While dying, the actor with targetId in group 6 is kept on this one's position.
			if (targetId != -1
					&& (target = GameManager.getInstance()
							.getTask().findNode(6, targetId)) != null) {
				target.showAt(x, y, this.level, direction);
			}
			if (animation.isLastFrame(sequence, frame)) {
				// Once the death animation ends, scatter the spawned actors around this one.
				if (spawnId != -1
						&& (level = GameManager.getInstance()
								.getTask()) != null) {
					// Up to six lookups of spawnId in group 5. Each found actor is moved here and
					// launched to a random horizontal offset from x.
					for (int i = 0; i < 6; i++) {
						Actor actor = level.findNode(5, spawnId);
						if (actor != null) {
							actor.showAt(x, y, this.level, direction);
							actor.launch(RandomUtil.nextRemainder(113)
									+ x, y);
						}
					}
				}
				// Killed only after the death animation finishes.
				finish();
			}
			break;
		case 13:
			if (animation.isLastFrame(sequence, frame)) {
				setState(2);
			}
			break;
		case 0:
			break;
		default:
			break;
		}
	}
}
