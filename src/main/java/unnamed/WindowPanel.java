/*
 * Scene that draws one kind of content in a fixed rectangle, chosen by type. The constructor
 * stores or loads the content for that type, render draws it, and release gives loaded resources
 * back to the cache or owner that supplied them.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class WindowPanel extends BaseCanvas implements Scene {

	private int x;

	private int y;

	private int width;

	private int height;

	// 0 = filled colour, 1 = image, 2 = bitmap region, 3 = animation, 4 = text
	private int type;

	private Object content;

	private int frame;

	private int animFrame;

	private int anchor;

	public WindowPanel(int x, int y, int width, int height, int type,
			Object source, int frame, int anchor) {
		takesInput = false;
		this.anchor = 20;

		this.type = type;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.frame = frame;
		this.anchor = anchor;

		// For type 0, source must be a Long colour, because render unboxes it with a Long cast.
		// Types outside 0 to 4 leave content null and draw nothing.
		if (type == 0) {
			this.content = source;
		} else if (type == 1) {
			this.content = ResourceCache.loadImage((String) source);
		} else if (type == 2) {
			this.content = Bitmap.load((String) source);
		} else if (type == 3) {
			this.content = Animation.load((String) source);

			Animation anim = (Animation) this.content;

			// Inicializamos las variables
			this.animFrame = anim.packFrame(frame, 0);
		} else if (type == 4) {
			this.content = (String) source;
		}
	}

	public final void render(Graphics g) {
		if (type == 0) {
			g.setColor((int) ((Long) content).longValue());
			g.fillRect(x, y, width, height);
		} else if (type == 1) {
			// Image and bitmap content is clipped to the rectangle; animation and text are not.
			g.setClip(x, y, width, height);
			g.drawImage((Image) content, x, y, anchor);
			g.resetClip();
		} else if (type == 2) {
			g.setClip(x, y, width, height);
			((Bitmap) content).draw(g, x, y, frame, anchor);
			g.resetClip();
		} else if (type == 3) {
			Animation anim = (Animation) this.content;
			// The packed animation position is kept in animFrame, so playback continues across
			// renders.
			this.animFrame = anim.advanceFrame(this.frame, this.animFrame);
			anim.draw(g, x, y, this.frame, this.animFrame, 0, false);
		} else if (type == 4) {
			TextPanel.drawStyledText(g, (String) this.content, x, y, 0L,
					this.anchor);
		}
	}

	public final void release() {
		// Colour and text content own nothing, so only types 1 to 3 release a resource.
		if (type == 1) {
			ResourceCache.release(this.content);
		} else if (type == 2) {
			((Bitmap) this.content).release();
		} else if (type == 3) {
			((Animation) this.content).release();
		}

		this.dispose();
	}
}
