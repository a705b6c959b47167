package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The game's drawing surface: a javax.microedition.lcdui.Graphics (set with attach) of a known
 * size, with the helpers the screens draw with (translucent box, clip reset).
 */
public class Graphics {
	/** The target, set by attach. */
	protected javax.microedition.lcdui.Graphics g;
	/**
	 * The surface size in pixels; resetClip clips to it, and nothing here changes it after
	 * construction.
	 */
	protected int width;
	protected int height;
	/** The last translucent row drawn by fillRectAlpha, kept while its width and colour repeat. */
	private Image alphaRow;
	/**
	 * The ARGB value the cached row was filled with, compared against the next request.
	 */
	private int alphaRowColor;

	public Graphics(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** Text is drawn in the font TextPanel measures it with. */
	public void attach(javax.microedition.lcdui.Graphics g) {
		this.g = g;
		g.setFont(TextPanel.font);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setColor(int rgb) {
		g.setColor(rgb);
	}

	public void fillRect(int x, int y, int w, int h) {
		g.fillRect(x, y, w, h);
	}

	public void drawRect(int x, int y, int w, int h) {
		g.drawRect(x, y, w, h);
	}

	public void drawString(String text, int x, int y, int anchor) {
		g.drawString(text, x, y, anchor);
	}

	public void drawImage(Image image, int x, int y, int anchor) {
		g.drawImage(image, x, y, anchor);
	}

	public void drawRegion(Image image, int srcX, int srcY, int w, int h, int transform, int x, int y, int anchor) {
		g.drawRegion(image, srcX, srcY, w, h, transform, x, y, anchor);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		g.drawLine(x1, y1, x2, y2);
	}

	public void setClip(int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
	}

	/** Clip to the whole surface. */
	public void resetClip() {
		g.setClip(0, 0, width, height);
	}

	/**
	 * Fills a box with colour rgb at alpha percent opacity (0 clear, 100 solid), drawn a row at a
	 * time from a one-row ARGB image (drawImage blends and clips; MicroEmulator's drawRGB does
	 * neither). An empty box (w or h not positive) draws nothing.
	 */
	public void fillRectAlpha(int x, int y, int w, int h, int rgb, int alpha) {
		if (w <= 0 || h <= 0) {
			return;
		}
		// Maps percent to an 8-bit alpha in the top byte: alpha 50 gives 50 * 255 / 100 = 127
		// (0x7F). Values outside 0..100 do not fit that byte.
		int argb = (alpha * 255 / 100) << 24 | (rgb & 0xFFFFFF);
		// A new image is built only when the width or colour changes; a change in height, x or y
		// reuses the row.
		if (alphaRow == null || alphaRow.getWidth() != w || alphaRowColor != argb) {
			int[] row = new int[w];
			for (int i = 0; i < w; i++) {
				row[i] = argb;
			}
			alphaRow = Image.createRGBImage(row, w, 1, true);
			alphaRowColor = argb;
		}
		for (int j = 0; j < h; j++) {
			// Anchor 20 is TOP | LEFT (16 + 4), so each copy sits one pixel below the last.
			g.drawImage(alphaRow, x, y + j, 20);
		}
	}
}
