/*
 * Runs one scripted step against a bound Actor, one tick per call to step(), which returns true
 * while the step is still running and false once it completes. The type byte picks the behaviour,
 * and count, param and state carry its arguments: a tick limit, a target position and level, or a
 * sub-type. direction is read only by type 15. For every handled type, step dereferences the bound
 * actor without a null check, so bindActor must be called first; reset clears the tick counter.
 */
package unnamed;

public final class Action {

	private byte type;
	private int count;
	private int param;
	private int state;
	private String direction;
	private int elapsed;

	private Actor actor;
	private Actor linkedActor;

	/**
	 * The copy keeps every setting and the linked actor but not the bound actor, so it needs
	 * bindActor before step is called.
	 */
	protected final Action copy() {
		Action copy = new Action();

		copy.type = this.type;
		copy.count = this.count;
		copy.param = this.param;
		copy.state = this.state;
		copy.direction = this.direction;
		copy.elapsed = this.elapsed;
		copy.linkedActor = this.linkedActor;

		return copy;
	}

	public final void setType(byte type) {
		this.type = type;
	}

	public final void setValue(int count) {
		this.count = count;
	}

	public final void setValue2(int param) {
		this.param = param;
	}

	public final void setValue3(int state) {
		this.state = state;
	}

	public final void setDirection(String dir) {
		this.direction = dir;
	}

	public final void setActor(Actor actor) {
		this.linkedActor = actor;
	}

	// returns false once the action has completed
	public final boolean step() {
		switch (this.type) {
		case 3:
			actor.setState(3);
			// Type 3 keeps the actor in state 3 and counts ticks. With count 2, calls with elapsed
			// 0 and 1 return true and the third call returns false, so the step lasts count+1
			// ticks.
			if (this.elapsed >= this.count) {
				actor.advance();
				this.elapsed = 0;
				return false;
			} else {
				this.elapsed++;
			}
		break;
		case 1:
			// Type 1 advances the actor on every tick, including the last one, and also lasts
			// count+1 ticks.
			actor.advance();
			if (this.elapsed >= this.count) {
				this.elapsed = 0;
				return false;
			} else {
				this.elapsed++;
			}
		break;
		case 2:
			if (this.elapsed == 0) {
				actor.activate();
				this.elapsed = 1;
			}

			// Only ticks where the actor's animation ended are counted. elapsed starts at 1, so
			// the action ends after count such ticks.
			if (actor.getAnimation().isLastFrame(actor.getSequence(), actor.getFrame())) {
				this.elapsed++;
			}

			if (this.elapsed > this.count) {
				actor.deactivate();
				actor.advance();
				this.elapsed = 0;
				return false;
			}
		break;
		case 5:
		case 6:
			// Setup happens only on the first tick: move towards (count, param); if the actor's
			// level differs from state, adjust the level instead of entering state 3, and type 6
			// also activates the actor.
			if (this.elapsed == 0) {
				actor.moveTowards(this.count, this.param);
				if (this.state != actor.getLevel())
					actor.adjustLevel(this.state);
				else {
					actor.setState(3);
					if (this.type == 6) {
						actor.activate();
					}
				}
			}
			// A state-10 animation that has reached its last frame drops back to state 3.
			if (actor.getState() == 10
					&& actor.getAnimation().isLastFrame(actor.getSequence(), actor.getFrame()))
				actor.setState(3);

			// Types 5 and 6 end only when the actor reports it is finished, with no tick limit.
			if (actor.isFinished()) {
				actor.deactivate();

				actor.advance();
				this.elapsed = 0;
				return false;
			}
			this.elapsed++;
		break;
		case 9:
		case 10:
			// Same setup as types 5 and 6, but special mode replaces state 3, and at the end the
			// actor is destroyed rather than advanced.
			if (this.elapsed == 0) {
				actor.moveTowards(this.count, this.param);

				if (this.state != actor.getLevel())
					actor.adjustLevel(this.state);
				else {
					actor.startSpecial();

					if (this.type == 10) {
						actor.activate();
					}
				}
			}

			if (actor.getState() == 10
					&& actor.getAnimation().isLastFrame(actor.getSequence(), actor.getFrame())) {
				actor.startSpecial();
			}

			if (actor.isFinished()) {
				actor.deactivate();
				actor.destroy();

				this.elapsed = 0;
				return false;
			}
			this.elapsed++;
		break;
		// Type 11 counts animation completions with elapsed starting at 0, so it ends after count
		// completions; with count 0 it ends on the first tick.
		case 11:
			actor.setState(5);

			if (actor.getAnimation().isLastFrame(actor.getSequence(), actor.getFrame())) {
				this.elapsed++;
			}

			if (this.elapsed >= this.count) {
				actor.advance();
				this.elapsed = 0;
				return false;
			}
		break;
		case 12:
			// Type 12 never returns false, so it runs until its caller stops stepping it.
			actor.setState(5);
		break;
		case 13:
			actor.destroy();
			this.elapsed = 0;
			return false;
		case 17:
			// Type 17 places the linked actor at the bound actor's position plus offset, with the
			// same level and direction, and hands count and param to its actions as timing. It
			// completes in one tick even when no linked actor is set.
			if (this.linkedActor != null
					&& this.linkedActor.getActions() != null) {
				this.linkedActor.showAt(actor.getX() + actor.getOffsetX(),
						actor.getY() + actor.getOffsetY(),
						actor.getLevel(), actor.getDirection());
				this.linkedActor.advance();
				this.linkedActor.getActions().setTiming(this.count,
						this.param);
			}

			this.elapsed = 0;
			return false;
		case 15:
			if (this.elapsed == 0) {
				// A null or unrecognised direction gives 0. The field is stored back lowercased,
				// so "Up" becomes "up" and maps to 16.
				int dir = 0;
				if (this.direction != null) {
					this.direction = this.direction.toLowerCase();
					if (this.direction.equals("left")) {
						dir = 4;
					} else if (this.direction.equals("right")) {
						dir = 8;
					} else if (this.direction.equals("down")) {
						dir = 32;
					} else if (this.direction.equals("up")) {
						dir = 16;
					}
				}
				actor.showAt(this.count, this.param, this.state, (byte) dir);
				this.elapsed = 1;
			}
			// Type 15 finishes on the first tick the actor's animation ended.
			if (actor.getAnimation().isLastFrame(actor.getSequence(), actor.getFrame())) {
				actor.advance();
				this.elapsed = 0;
				return false;
			}
		break;
		case 16:
			// count is narrowed to a byte, so only its low 8 bits reach setSubType.
			actor.setSubType((byte) this.count);
			this.elapsed = 0;
			return false;
		}

		// Unlisted types do nothing and keep returning true.
		return true;
	}

	/**
	 * Returns the actor it binds, so a call can be used inline.
	 */
	static Actor bindActor(Action action, Actor actor) {
		return (action.actor = actor);
	}

	static void reset(Action action) {
		action.elapsed = 0;
	}
}
