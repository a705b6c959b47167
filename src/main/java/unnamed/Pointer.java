package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Pointer to move around.
 */
public final class Pointer {
	
	/**
	 * A single shared pointer, starting at screen position 120,160.
	 */
	private int posX = 120;
	private int posY = 160;
	private Animation sprite;
	private byte frame;
	private short animation;
	private byte direction;
	private boolean moving;
	private int speed;
	
	private Pointer() {
		this.sprite = Animation.load( "Focus.xani" );
	}
	
	private static Pointer instance = new Pointer();
	
	public static Pointer getInstance() {
		return instance;
	}
	
	/**
	 * 
	 * @param frame frame to show
	 */
	public final void setAction( int frame ) {
		this.animation = this.sprite.packFrame( frame, this.animation );
		this.frame = ( byte ) frame;
	}
	
	/**
	 * 
	 * @param graphics target to draw on
	 */
	public final void draw(Graphics graphics) {
		this.sprite.draw( graphics, this.posX, this.posY, this.frame, this.animation, 0, false );
	}
	
	/**
	 * Moves the pointer while a direction key is held and advances its animation.
	 */
	public final void update() {
		
		if ( this.moving ) {
			
			final Player player = GameManager.getInstance().getPlayer();
			final GameScreen canvas = GameManager.getInstance().getCanvas();
			
			final int[] bounds = this.getBounds();
			// Half the sprite box width and height keep the whole sprite on screen when clamping;
			// a frame without a box clamps the position itself.
			final int width = bounds == null ? 0 : ( bounds[ 2 ] - bounds[ 0 ] ) >> 1;
			final int height = bounds == null ? 0 : ( bounds[ 3 ] - bounds[ 1 ] ) >> 1;
			
			if ( this.direction == 4 ) { // left
				this.posX = ( short ) ( this.posX <= width ? width : this.posX - this.speed );
			} else if ( this.direction == 8 ) { // right
				// 240 is the screen width used for the right edge.
				this.posX = ( short ) ( this.posX >= 240 - width ? 240 - width : this.posX + this.speed );
			} else if ( this.direction == 16 ) { // up
				this.posY = ( short ) ( this.posY <= height ? height : this.posY - this.speed );
			} else if ( this.direction == 32 ) { // down
				// Downward moves stop at the player's y minus the view offset minus 32, and then posY
				// is not changed.
				this.posY = ( short ) ( this.posY >= player.getY() - canvas.getOffsetY() - 32 ? this.posY : this.posY + this.speed );
			}
			
			player.steerTowards( this );
		}
		
		this.animation = this.sprite.advanceFrame( this.frame, this.animation );
	}
	
	/**
	 * 
	 * @return the bounding box including the view offset, or null
	 */
	public final int[] getBounds() {
		// findBox returns null for a frame without a box.
		final int[] bounds = this.sprite.findBox( this.frame, this.animation );
		if ( bounds == null )
			return null;
		
		final GameScreen canvas = GameManager.getInstance().getCanvas();
		bounds[ 0 ] += this.posX + canvas.getOffsetX();
		bounds[ 1 ] += this.posY + canvas.getOffsetY();
		bounds[ 2 ] += this.posX + canvas.getOffsetX();
		bounds[ 3 ] += this.posY + canvas.getOffsetY();
		return bounds;
	}
	
	/**
	 * Handles key and pointer input.
	 * @param parameter key code or packed coordinates for pointer
	 * @param type input type
	 */
	public final void handleInput( int parameter, int type ) {
		if ( type == 4 ) { // pointer moved
			// Pointer coordinates are packed as x in the high 16 bits and y in the low 16 bits.
			final int posX = parameter >> 16 & 0xFFFF;
			// The 70 pixel shift is taken off y before clamping.
			final int posY = ( parameter & 0xFFFF ) - 70;
			
			this.posX = posX;
			this.posY = posY;
			
			final Player player = GameManager.getInstance().getPlayer();
			final GameScreen canvas = GameManager.getInstance().getCanvas();
			
			final int[] bounds = this.getBounds();
			final int width = bounds == null ? 0 : ( bounds[ 2 ] - bounds[ 0 ] ) >> 1;
			final int height = bounds == null ? 0 : ( bounds[ 3 ] - bounds[ 1 ] ) >> 1;
			
			this.posX = ( short ) ( this.posX <= width ? width : this.posX );
			this.posX = ( short ) ( this.posX >= 240 - width ? 240 - width : this.posX );
			this.posY = ( short ) ( this.posY <= height ? height : this.posY );
			this.posY = ( short ) ( this.posY >= player.getY() - canvas.getOffsetY() - 32 ? player.getY() - canvas.getOffsetY() - 32 : this.posY );
			
			player.steerTowards( this );
			
		} else if ( type == 0 ) { // key pressed
			switch ( parameter ) {
				// Game action codes and number keys share cases; up, down, left and right use
				// speed 16.
				case 5:
				case Canvas.KEY_NUM2:
					this.moving = true;
					this.direction = 16;
					this.speed = 16;
				break;
				case 6:
				case Canvas.KEY_NUM8:
					this.moving = true;
					this.direction = 32;
					this.speed = 16;
				break;
				case 3:
				case Canvas.KEY_NUM4:
					this.moving = true;
					this.direction = 4;
					this.speed = 16;
				break;
				case 2:
				case Canvas.KEY_NUM5:
					//
				break;
				case 4:
				case Canvas.KEY_NUM6:
					this.moving = true;
					this.direction = 8;
					this.speed = 16;
				break;
				// Keys 1 and 3 move left or right at half speed.
				case Canvas.KEY_NUM1:
					this.moving = true;
					this.direction = 4;
					this.speed = 8;
				break;
				case Canvas.KEY_NUM3:
					this.moving = true;
					this.direction = 8;
					this.speed = 8;
				break;
			}
		} else if ( type == 1 || type == 3 ) { // key or pointer released
			// Any key or pointer release stops movement, whichever key began it.
			this.moving = false;
		}
	}
	
	/**
	 * 
	 * @return the x position including the view offset
	 */
	public final int getX() {
		final GameScreen canvas = GameManager.getInstance().getCanvas();
		return this.posX + canvas.getOffsetX();
	}
	
	/**
	 * 
	 * @return the y position including the view offset
	 */
	public final int getY() {
		final GameScreen canvas = GameManager.getInstance().getCanvas();
		return this.posY + canvas.getOffsetY();
	}
}
