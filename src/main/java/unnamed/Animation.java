package unnamed;

import java.io.DataInputStream;

/**
 * The animation class provides methods to draw and manipulate
 * animations, as well as a supplier that tries to minimize
 * memory and object allocations when loading animations.
 * Therefore instances can be shared and reused for more than
 * one game object with the same animation data.
 */
public final class Animation {

	private Bitmap image;

	private short frameCount;
	private short[] frameLengths;
	private short[][] frameTiles;
	private short[][] frameDx;
	private short[][] frameDy;
	private short sequenceCount;
	private short[] sequenceLengths;
	private short[][] sequenceFrames;
	private byte[][] sequenceCounters;
	private long[][][] boxes;
	private long[][][] altBoxes;
	private int refCount;

	/**
	 * Constructor.
	 */
	private Animation() {
	}

	/**
	 * Finds the first bounding box of the given sequence that
	 * applies to the given frame, as left, top, right and bottom.
	 * If none is found, null is returned.
	 *
	 * @param seq the sequence
	 * @param frm the frame
	 * @return the box, or null
	 */
	public int[] findBox(final int seq, final int frm) {
		int[] ret = null;
		if (boxes == null || boxes.length
		    == 0 || boxes[seq] == null) {
			return null;
		}
		// The low 10 bits of a packed frame hold the frame index; the counter bits above them are
		// dropped here.
		final int frame = frm & 1023;
		for (int i = 0;
		        i < boxes[seq].length; ++i) {
			// Bit n of the 64 bit mask selects frame n.
			if ((1L << frame
			    & boxes[seq][i][0]) == 0) {
				continue;
			}
			ret = new int[4];
			// Each 16 bit field is read as a signed short, so x and y may be negative. For x 10, y
			// 20, width 30, height 40 the box is 10, 20, 40, 60.
			ret[0] = (short) (boxes[seq][i][1]
			    >> 48 & 65535);
			ret[1] = (short) (boxes[seq][i][1]
			    >> 32 & 65535);
			// Width and height are turned into right and bottom edges by adding the left and top
			// values.
			ret[2] = (short) ((boxes[seq][i][1]
			    >> 16 & 65535)
			    + ret[0]);
			ret[3] = (short) ((boxes[seq][i][1]
			    & 65535) + ret[1]);
			break;
		}
		return ret;
	}

	/**
	 * Finds the first alternate bounding box of the given sequence
	 * that applies to the given frame, as left, top, right and
	 * bottom. If none is found, null is returned.
	 *
	 * @param seq the sequence
	 * @param frm the frame
	 * @return the box, or null
	 */
	public int[] findAltBox(final int seq, final int frm) {
		int[] ret = null;
		if (altBoxes == null || altBoxes.length
		    == 0 || altBoxes[seq] == null) {
			return null;
		}
		final int frame = frm & 1023;
		for (int i = 0;
		        i < altBoxes[seq].length; ++i) {
			// This works like findBox, but reads the alternate box table.
			if ((1L << frame
			    & altBoxes[seq][i][0]) == 0) {
				continue;
			}
			ret = new int[4];
			ret[0] = (short) (altBoxes[seq][i][1]
			    >> 48 & 65535);
			ret[1] = (short) (altBoxes[seq][i][1]
			    >> 32 & 65535);
			ret[2] = (short) ((altBoxes[seq][i][1]
			    >> 16 & 65535)
			    + ret[0]);
			ret[3] = (short) ((altBoxes[seq][i][1]
			    & 65535) + ret[1]);
			break;
		}
		return ret;
	}

	/**
	 * Returns whether the current frame is the last one.
	 *
	 * @param seq the current sequence
	 * @param frm the current frame
	 * @return true if it is
	 */
	public boolean isLastFrame(final int seq, final int frm) {
		final int frame = frm & 1023;
		// The counter sits in bits 10 to 15, so it ranges from 0 to 63.
		final int counter = frm >> 10 & 63;
		// This is the last frame only on the final tick of the final entry, when the counter is 1
		// or less.
		if (frame == sequenceLengths[seq] - 1
		    && counter <= 1) {
			return true;
		}
		return false;
	}

	/**
	 * Packs the given sequence frame into a short integer
	 * that can be used with <code>draw</code> or
	 * <code>advanceFrame</code>.
	 *
	 * @param seq the current sequence
	 * @param frame the frame
	 * @return the packed value
	 */
	public short packFrame(final int seq, int frame) {
		if (seq >= sequenceCount) {
			return 0;
		}
		// A frame past the end of the sequence wraps to frame 0.
		if (frame >= sequenceLengths[seq]) {
			frame = 0;
			// One is added to the counter here; advanceFrame decrements before testing, so the
			// first frame still lasts its full count.
			return (short) (frame
			    | ((sequenceCounters[seq][frame] + 1) << 10));
		}
		return (short) (frame
		    | ((sequenceCounters[seq][frame] + 1) << 10));
	}

	/**
	 * Advances an animation frame by 1. The advancing process
	 * will make use of the counter value in each frame, so that
	 * the frame only changes every n calls, n being the value
	 * of the counter.
	 *
	 * @param seq the current sequence
	 * @param frm the current frame
	 * @return the packed value
	 */
	public short advanceFrame(final int seq, int frm) {
		if (seq >= sequenceCount) {
			return 0;
		}
		int counter = frm >> 10 & 63;
		final short frame = (short) (frm
		    & 1023);
		// A counter of 0 or 1 moves on at once. For example, the packed value for frame 2 with
		// counter 3 becomes frame 2 with counter 2.
		--counter;
		if (counter <= 0) {
			short seqFrame = (short) (frame + 1);
			if (seqFrame >= sequenceLengths[seq]) {
				seqFrame = 0;
			}
			// The next frame stores its own counter without the extra one, so an entry with
			// counter 1 lasts one call.
			return (short) (seqFrame
			    | (sequenceCounters[seq][seqFrame] << 10));
		}
		frm = frame | (counter << 10);
		return (short) frm;
	}

	/**
	 * Draws a frame in an animation. The animation data for each
	 * frame is divided into parts that are drawn one-by-one to
	 * compose the finished image. Each part refers to a tile
	 * from the animation's image by a number, bundled with
	 * offsets for position and data for transformation. Swapping
	 * and flipping of the horizontal and vertical order
	 * of pixels can be expressed by the transformation parameter.
	 *
	 * @param g the graphics context
	 * @param x the x-position of the animation
	 * @param y the y-position of the animation
	 * @param seq the sequence number
	 * @param frm the frame number
	 * @param anchor the anchor
	 * @param flip whether to mirror the frame horizontally
	 */
	public void draw(final Graphics g, final int x, final int y,
			final int seq, final int frm, final int anchor, final boolean flip) {
		// frm is an index into the sequence, which is then mapped to a stored frame. An out of
		// range seq or frm throws before the try block.
		final short curFrame = sequenceFrames[seq][frm & 1023];
		final short numParts = frameLengths[curFrame];
		try {
			for (int i = 0; i < numParts; ++i) {
				// The top 3 bits of a part hold the transform and the low 13 bits hold the tile,
				// so there are up to 8192 tiles.
				int trans = frameTiles[curFrame][i] >> 13 & 7;
				final int tile = frameTiles[curFrame][i] & 8191;
				int dx = frameDx[curFrame][i];
				final short dy = frameDy[curFrame][i];
				if (flip) {
					// Mirroring swaps each transform for its horizontally mirrored pair and
					// negates the x offset of each part.
					switch (trans) {
						case 0:
							trans = 2;
							break;
						case 1:
							trans = 3;
							break;
						case 2:
							trans = 0;
							break;
						case 3:
							trans = 1;
							break;
						case 4:
							trans = 5;
							break;
						case 5:
							trans = 4;
							break;
						case 6:
							trans = 7;
							break;
						case 7:
							trans = 6;
							break;
						default:
							trans = 0;
					}
					dx = -dx;
				}
				image.drawFrame
				    (g, x + dx,
				        y + dy,
				        tile,
				        trans,
				        0);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decrements the reference count. Once it drops to zero,
	 * the internal structures are freed and the animation is
	 * removed from the ResourceCache.
	 */
	public final void release() {
		--refCount;
		// Shared instances keep their data until the last holder releases them.
		if (refCount > 0) {
			return;
		}
		// The count is reset to 0 so an extra release cannot leave it negative.
		refCount = 0;
		if (sequenceFrames != null) {
			for (int i = 0;
			        i < sequenceFrames.length; ++i) {
				sequenceFrames[i] = null;
				sequenceCounters[i] = null;
			}
			sequenceFrames = null;
		}
		if (frameTiles != null) {
			for (int i = 0; i < frameTiles.length;
			        ++i) {
				frameTiles[i] = null;
				frameDx[i] = null;
				frameDy[i] = null;
			}
			frameTiles = null;
		}
		if (boxes != null) {
			for (int i = 0; i < boxes.length; ++i) {
				boxes[i] = null;
			}
			boxes = null;
		}
		if (altBoxes != null) {
			for (int i = 0;
			        i < altBoxes.length; ++i) {
				altBoxes[i] = null;
			}
			altBoxes = null;
		}
		if (image != null) {
			image.release();
			image = null;
		}
		ResourceCache.release(this);
	}

	/**
	 * Loads an animation from the given source. If the animation
	 * is already known by the ResourceCache, it will not be
	 * loaded from the source, but the already loaded animation
	 * will be returned, increasing its reference count.
	 * <p>
	 * The data is read in this order: one ignored byte, the
	 * unsigned length of the image name and the name itself;
	 * the number of frames as a <code>short</code>, and for each
	 * frame its number of parts followed by three <code>short</code>
	 * values per part (13 bit tile index with 3 transformation bits
	 * above it, x-offset, y-offset); the number of sequences as a
	 * <code>short</code>, and for each sequence a <code>byte</code>
	 * count of bounding boxes with two <code>long</code> values each,
	 * the same for the alternate boxes, then the sequence length as
	 * a <code>short</code> followed by a <code>short</code> frame
	 * index and a <code>byte</code> counter per entry.
	 * <p>
	 * The first <code>long</code> of a box is a bit mask of the frames
	 * it applies to; the second holds x, y, width and height in
	 * 16 bits each, from the highest bits down.
	 * <p>
	 * Frame and counter are packed into a <code>short</code>: the
	 * frame in bits 0 - 9, the counter in bits 10 - 15.
	 *
	 * @param src the source
	 * @return the animation, or null on error
	 */
	public static Animation load(final String src) {
		Animation ret = null;
		DataInputStream is = null;
		try {
			// A cached animation is shared: its count goes up and the stream is never opened.
			ret = (Animation) ResourceCache
			    .get(src);
			if (ret != null) {
				++ret.refCount;
				return ret;
			}
			is = ResourceCache.getInstance()
			    .open(src);
			is.readByte();
			final int len = is.readUnsignedByte();
			final byte[] tmp = new byte[len];
			// A single read may return fewer bytes than asked for; the name is built from all len
			// bytes anyway.
			is.read(tmp, 0, len);
			final String imageName = new String(tmp, 0, len);
			ret = new Animation();
			ret.image = Bitmap
			    .load(imageName);
			ret.frameCount = is.readShort();
			ret.frameLengths = new short[ret
			    .frameCount];
			ret.frameTiles = new short[ret
			    .frameCount][];
			ret.frameDx = new short[ret
			    .frameCount][];
			ret.frameDy = new short[ret
			    .frameCount][];
			for (int i = 0;
			        i < ret.frameCount; ++i) {
				ret.frameLengths[i] =
				    is.readShort();
				ret.frameTiles[i] =
				    new short[ret
				        .frameLengths[i]];
				ret.frameDx[i] =
				    new short[ret
				        .frameLengths[i]];
				ret.frameDy[i] =
				    new short[ret
				        .frameLengths[i]];
				for (int j = 0; j
				        < ret.frameLengths[i]; ++j) {
					ret.frameTiles[i][j] =
					    is
					        .readShort();
					ret.frameDx[i][j] =
					    is
					        .readShort();
					ret.frameDy[i][j] =
					    is
					        .readShort();
				}
			}
			ret.sequenceCount = is.readShort();
			ret.sequenceLengths =
			    new short[ret.sequenceCount];
			ret.sequenceFrames =
			    new short[ret
			        .sequenceCount][];
			ret.sequenceCounters = new byte[ret
			    .sequenceCount][];
			ret.boxes = new long[ret
			    .sequenceCount][][];
			ret.altBoxes = new long[ret
			    .sequenceCount][][];
			for (int i = 0;
			        i < ret.sequenceCount; ++i) {
				// A zero or negative box count leaves that sequence's box entry null; findBox then
				// returns null for it.
				byte count = is.readByte();
				if (count > 0) {
					ret.boxes[i] = new long[count][2];
					for (int j = 0;
					        j < count; ++j) {
						ret.boxes[i][j][0] = is
						    .readLong();
						ret.boxes[i][j][1] = is
						    .readLong();
					}
				}
				// The alternate box count follows right after the primary boxes.
				count = is.readByte();
				if (count > 0) {
					ret.altBoxes[i] =
					    new long[count][2];
					for (int j = 0;
					        j < count; ++j) {
						ret.altBoxes[i][j][0] =
						    is
						        .readLong();
						ret.altBoxes[i][j][1] =
						    is
						        .readLong();
					}
				}
				ret.sequenceLengths[i] =
				    is.readShort();
				ret.sequenceFrames[i] =
				    new short[ret
				        .sequenceLengths[i]];
				ret.sequenceCounters[i] =
				    new byte[ret
				        .sequenceLengths[i]];
				for (int j = 0; j
				        < ret.sequenceLengths[i];
				        ++j) {
					ret.sequenceFrames[i][j] =
					    is
					        .readShort();
					ret.sequenceCounters[i][j] =
					    is.readByte();
				}
			}
			// The animation is cached only after it has been parsed completely. Any read error
			// returns null and leaves nothing in the cache.
			++ret.refCount;
			ResourceCache.put(src,
			    ret);
			return ret;
		} catch (final Exception e) {
			e.printStackTrace();
			// the bitmap loaded for an animation that failed is given back
			if (ret != null && ret.image != null) {
				ret.image.release();
			}
			return null;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (final Exception e1) {
			}
		}
	}

}
