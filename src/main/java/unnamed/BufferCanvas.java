package unnamed;

/**
 * An off-screen drawing surface (the map buffer of a TileMap), and the anchor that keeps a mirrored
 * or flipped region in its own cell.
 */
public class BufferCanvas extends Graphics {

	public BufferCanvas(int width, int height) {
		super(width, height);
	}

	/**
	 * The drawRegion anchor for MIDP transform t: the callers move the position to the right edge
	 * when bit 1 (mirror) is set and to the bottom edge when bit 0 (flip) is set, so the region
	 * is anchored there.
	 */
	public static int transformOf(int t) {
		// For example t = 3 gives RIGHT | BOTTOM, and t = 0 gives LEFT | TOP.
		return ((t & 2) != 0 ? javax.microedition.lcdui.Graphics.RIGHT : javax.microedition.lcdui.Graphics.LEFT)
				| ((t & 1) != 0 ? javax.microedition.lcdui.Graphics.BOTTOM : javax.microedition.lcdui.Graphics.TOP);
	}
}
