/*
 * Reference-counted sprite sheet. load reads a descriptor through ResourceCache: a length-prefixed
 * image file name, one x/y/width/height region per frame, and a palette count. It then decodes the
 * named image once per palette slot plus once for the base image. Loaded bitmaps are cached under
 * the descriptor name; a cache hit only raises refCount. release lowers the count and, at zero,
 * clears the arrays and passes the bitmap to ResourceCache.release. Drawing copies one frame
 * region from a chosen image with drawRegion.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class Bitmap {

	private short regionCount;

	private Image[] images;

	private int refCount;

	private int paletteCount;

	private short[] regionX;

	private short[] regionY;

	private short[] regionWidth;

	private short[] regionHeight;

	Bitmap() {
	}

	/**
	 * image picks the palette slot, from 0 to paletteCount. The anchor is derived from the
	 * transform through BufferCanvas.transformOf, and frame must be below regionCount.
	 */
	final void drawFrame(Graphics g, int x, int y, int frame,
			int transform, int image) {
		int anchor = BufferCanvas.transformOf(transform);

		Image spritesheet = images[image];
		g.drawRegion(spritesheet, this.regionX[frame],
				this.regionY[frame], this.regionWidth[frame],
				this.regionHeight[frame], transform, x, y, anchor);
	}

	/**
	 * Always draws from the base image with no transform.
	 */
	public final void draw(Graphics g, int x, int y, int frame,
			int anchor) {
		g.drawRegion(this.images[0], this.regionX[frame], this.regionY[frame],
				this.regionWidth[frame], this.regionHeight[frame], 0, x, y, anchor);
	}

	/**
	 * After two loads, the first release only drops the count to 1; the second frees everything.
	 */
	public final void release() {
		this.refCount = this.refCount - 1;
		if (this.refCount > 0) {
			return;
		}
		this.refCount = 0;

		Bitmap resource = this;

		if (this.images != null) {
			for (int i = 0; i < this.images.length; i++) {
				this.images[i] = null;
			}
			this.images = null;
		}

		for (int i = 0; i < this.regionCount; i++) {
			resource.regionWidth = null;
			resource.regionHeight = null;
			resource.regionX = null;
			resource.regionY = null;
		}

		ResourceCache.release(resource);
	}

	public static Bitmap load(String filename) {
		DataInputStream ddis;
		String imgFile;

		Bitmap resource;
		if ((resource = (Bitmap) ResourceCache.get(filename)) != null) {
			resource.refCount++;
			return resource;
		}

		ddis = null;
		DataInputStream dis2 = null;
		try {
			ddis = ResourceCache.getInstance().open(filename);
			resource = new Bitmap();

			ddis.readByte();
			ddis.readByte();

			// The name length is one unsigned byte, so the name is at most 255 bytes, decoded with
			// the platform default charset.
			byte[] nameBytes = new byte[ddis.readUnsignedByte()];
			ddis.read(nameBytes, 0, nameBytes.length);
			imgFile = new String(nameBytes, 0, nameBytes.length);

			// The count is a signed short; a negative value fails the array allocation below and
			// load returns null.
			resource.regionCount = ddis.readShort();

			resource.regionX = new short[resource.regionCount];
			resource.regionY = new short[resource.regionCount];
			resource.regionWidth = new short[resource.regionCount];
			resource.regionHeight = new short[resource.regionCount];
			for (int i = 0; i < resource.regionCount; i++) {
				resource.regionX[i] = ddis.readShort();
				resource.regionY[i] = ddis.readShort();
				resource.regionWidth[i] = ddis.readShort();
				resource.regionHeight[i] = ddis.readShort();
			}
			resource.paletteCount = ddis.readUnsignedByte();
			int colours = ddis.readInt();
			// Slot 0 holds the base image; slots 1 to paletteCount hold the extra copies.
			resource.images = new Image[resource.paletteCount + 1];

			dis2 = ResourceCache.getInstance().open(imgFile);

			resource.images[0] = Image.createImage(dis2);

			// palette entries are read but not applied to the extra images
			int[] rgb = new int[colours];
			for (int imageIndex = 1; imageIndex <= resource.paletteCount; imageIndex++) {
				for (int i = 0; i < rgb.length; i++) {
					rgb[i] = ddis.readInt();

					rgb[i] = (i << 24) | (rgb[i] & 0xffffff);

				}

				// Each extra image reads the image file afresh; readImage reads that stream to its end
				// and closes it.
				Image atlas = Bitmap.readImage(ResourceCache.getInstance().open(imgFile));
				resource.images[imageIndex] = atlas;
			}

			// The first loader starts the count at 1, matching the increment on a cache hit.
			resource.refCount++;

			ResourceCache.put(filename, resource);

			return resource;
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			if (ddis != null) {
				try {
					ddis.close();
				} catch (Exception exception) {
				}
			}
			if (dis2 != null) {
				try {
					dis2.close();
				} catch (Exception exception) {
				}
			}

		}
		return null;
	}

	/**
	 * Gathers the whole stream into memory in 128-byte chunks before decoding. Failures are
	 * rethrown unchecked through sneakyThrow, so they reach load's catch.
	 */
	private static Image readImage(DataInputStream dis) {
		try {
			byte[] buffer = null;
			Image img = null;
			ByteArrayOutputStream baos;

			baos = new ByteArrayOutputStream();
			buffer = new byte[128];

			int nextByte = dis.read(buffer);
			while (nextByte != -1) {
				baos.write(buffer, 0, nextByte);
				nextByte = dis.read(buffer);
			}
			buffer = baos.toByteArray();
			img = Image.createImage(buffer, 0, buffer.length);
			baos.close();
			dis.close();

			return img;
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	// rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
