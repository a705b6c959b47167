/*
 * Holds an actor's actions and plays them from repeated update calls. While idle it counts ticks
 * until the timeout passes, then resets every action and steps the current one on each update
 * until its step returns false, then moves to the next. After the last action, restart re-arms the
 * countdown from the initial timeout or turns it off. cancel and saveAndBlock pause playback
 * through the waiting flag, and advance resumes it. add must run before copy or attach, because
 * both read the list directly.
 */
package unnamed;

import java.util.Vector;

/**
 * List of actions of an actor, started after a timeout and played in sequence.
 */
public final class ActionList {
	
	private Vector items;
	private boolean playing;
	private boolean waiting;
	private byte index;

	/**
	 * The countdown length is compared against tick times 80, and a negative value turns the
	 * countdown off.
	 */
	private int timeout = -1;
	private int initialTimeout = -1;
	
	private byte savedPosition;
	private Action current;
	private int tick;

	private Actor stage;
	
	/**
	 * The copy gets fresh copies of every action but no owner and no current action, so attach
	 * must be called to bind it.
	 */
	public final ActionList copy() {
		final ActionList list = new ActionList();
		list.playing = this.playing;
		list.waiting = this.waiting;
		list.index = this.index;
		list.timeout = this.timeout;
		list.initialTimeout = this.initialTimeout;
		list.savedPosition = this.savedPosition;
		list.tick = this.tick;
		list.items = new Vector( 2, 2 );
		for ( int i = 0; i < this.items.size(); i++ ) {
			final Action copy = ( ( Action ) this.items.elementAt( i ) ).copy();
			list.items.addElement( copy );
		}
		return list;
	}

	public final void attach( Actor owner ) {
		if ( owner == null )
			return;
		this.stage = owner;
		for ( int i = 0; i < this.items.size(); i++ ) {
			final Action action = ( ( Action ) this.items.elementAt( i ) );
			Action.bindActor( action, owner );
		}
	}

	public final void add( Action action ) {
		if ( this.items == null )
			this.items = new Vector( 5, 2 );
		this.items.addElement( action );
	}

	public final void clear() {
		if ( this.items != null )
			this.items.removeAllElements();
		this.playing = false;
	}

	public final void setTiming( int setValue, int actualValue ) {
		this.initialTimeout = setValue;
		this.timeout = actualValue;
		this.tick = 0;
		this.playing = false;
		this.waiting = false;
	}

	/**
	 * Block the action list effects at current position.
	 */
	public final void cancel() {
		this.waiting = true;
	}
	
	/**
	 * Blocks the list and saves the state of the owner.
	 */
	public final void saveAndBlock() {
		this.waiting = true;
		this.savedPosition = ( byte ) this.stage.getState();
	}

	/**
	 * Resumes at the current action, either restarting it or restoring the saved state.
	 */
	public final void advance( boolean moving ) {
		if ( this.index >= this.items.size() ) {
			this.restart();
			return;
		}
		
		this.waiting = false;
		this.current = ( Action ) this.items.elementAt( this.index );
		// Moving resumes by advancing the owner and resetting the action; otherwise the owner's
		// state saved by saveAndBlock is put back.
		if ( moving ) {
			this.stage.advance();
			Action.reset( this.current );
		} else {
			this.stage.setState( this.savedPosition );
		}
	}

	public final void restart() {
		if ( this.initialTimeout > 0 )
			this.timeout = this.initialTimeout;
		else
			this.timeout = -1;
		this.tick = 0;
		this.playing = false;
	}

	/**
	 * Counts down the timeout, then plays the actions one after another.
	 */
	public final void update() {
		if ( !this.playing ) {
			if ( this.timeout < 0 )
				return;

			this.tick++;
			// Each tick counts as 80 units, so a timeout of 400 starts playback on the fifth tick;
			// an empty list keeps counting without starting.
			if ( this.tick * 80 >= this.timeout && this.items != null
					&& !this.items.isEmpty() ) {
				
				for ( int e = 0; e < this.items.size(); e++ ) {
					final Action action = ( ( Action ) this.items.elementAt( e ) );
					Action.reset( action );
				}
				
				this.playing = true;
				this.waiting = false;
				this.index = 0;
				this.current = ( Action ) this.items.elementAt( this.index );
			}
		} else {
			if ( this.waiting )
				return;

			if ( this.current == null ) { // stop immediately
				this.playing = false;
				this.timeout = -1;
				return;
			}

			// An action whose step returns false is finished; past the last one the list re-arms
			// instead of stepping further.
			if ( !this.current.step() ) {
				this.index++;
				if ( this.index >= this.items.size() ){
					this.restart();
					return;
				}
				this.current = ( Action ) this.items.elementAt( this.index );
			}
		}
	}
}
