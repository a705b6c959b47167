package unnamed;

/**
 * One scripted step for an actor. step is called each tick until it returns false, and elapsed is
 * reset to 0 on completion so the action can run again.
 */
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
	 * The copy leaves actor unset; it must be bound with bindActor before step is called.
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

	public final void setCount(int count) {
		this.count = count;
	}

	public final void setParam(int param) {
		this.param = param;
	}

	public final void setState(int state) {
		this.state = state;
	}

	public final void setDirection(String dir) {
		this.direction = dir;
	}

	/**
	 * Sets linkedActor, not the actor that step drives.
	 */
	public final void setActor(Actor actor) {
		this.linkedActor = actor;
	}

	// returns false once the action has completed
	public final boolean step() {
		// Unknown types and type 12 never return false.
		switch (this.type) {
		case 3:
			actor.setAction(3);
			// Runs count + 1 ticks. Example: with count 2, step returns true three times and false
			// on the fourth call.
			if (this.elapsed >= this.count) {
				actor.advance();
				this.elapsed = 0;
				return false;
			} else {
				this.elapsed++;
			}
		break;
		case 1:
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
				actor.beginHold();
				this.elapsed = 1;
			}

			// Only ticks where the actor's cell is blocked are counted. elapsed starts at 1, so
			// the action ends after count blocked ticks.
			if (actor.getMap().isBlocked(actor.getCol(), actor.getRow())) {
				this.elapsed++;
			}

			if (this.elapsed > this.count) {
				actor.endHold();
				actor.advance();
				this.elapsed = 0;
				return false;
			}
		break;
		case 5:
		case 6:
			// The first tick places the actor. If its state differs, only the state changes;
			// otherwise the action starts, and type 6 also holds.
			if (this.elapsed == 0) {
				actor.setTile(this.count, this.param);
				if (this.state != actor.getState())
					actor.changeState(this.state);
				else {
					actor.setAction(3);
					if (this.type == 6) {
						actor.beginHold();
					}
				}
			}
			if (actor.getStatus() == 10
					&& actor.getMap().isBlocked(actor.getCol(), actor.getRow()))
				actor.setAction(3);

			if (actor.isFinished()) {
				actor.endHold();

				actor.advance();
				this.elapsed = 0;
				return false;
			}
			this.elapsed++;
		break;
		case 9:
		case 10:
			if (this.elapsed == 0) {
				actor.setTile(this.count, this.param);

				if (this.state != actor.getState())
					actor.changeState(this.state);
				else {
					actor.startSpecial();

					if (this.type == 10) {
						actor.beginHold();
					}
				}
			}

			if (actor.getStatus() == 10
					&& actor.getMap().isBlocked(actor.getCol(), actor.getRow())) {
				actor.startSpecial();
			}

			if (actor.isFinished()) {
				actor.endHold();
				actor.goHome();

				this.elapsed = 0;
				return false;
			}
			this.elapsed++;
		break;
		case 11:
			actor.setAction(5);

			if (actor.getMap().isBlocked(actor.getCol(), actor.getRow())) {
				this.elapsed++;
			}

			if (this.elapsed >= this.count) {
				actor.advance();
				this.elapsed = 0;
				return false;
			}
		break;
		case 12:
			actor.setAction(5);
		break;
		case 13:
			actor.goHome();
			this.elapsed = 0;
			return false;
		// Places the linked actor at this actor's position plus offset and finishes in the same
		// tick. It does nothing when the linked actor has no controller.
		case 17:
			if (this.linkedActor != null
					&& this.linkedActor.getController() != null) {
				this.linkedActor.place(actor.getPixelX() + actor.getOffsetX(),
						actor.getPixelY() + actor.getOffsetY(),
						actor.getState(), actor.getFacing());
				this.linkedActor.advance();
				this.linkedActor.getController().setPosition(this.count,
						this.param);
			}

			this.elapsed = 0;
			return false;
		case 15:
			if (this.elapsed == 0) {
				int dir = 0;
				// A null or unknown direction moves with direction 0.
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
				actor.move(this.count, this.param, this.state, (byte) dir);
				this.elapsed = 1;
			}
			// Type 15 finishes on the first tick the actor's cell is blocked.
			if (actor.getMap().isBlocked(actor.getCol(), actor.getRow())) {
				actor.advance();
				this.elapsed = 0;
				return false;
			}
		break;
		case 16:
			actor.setMode((byte) this.count);
			this.elapsed = 0;
			return false;
		}

		return true;
	}

	static Actor bindActor(Action action, Actor actor) {
		return (action.actor = actor);
	}

	static void resetElapsed(Action action) {
		action.elapsed = 0;
	}
}
