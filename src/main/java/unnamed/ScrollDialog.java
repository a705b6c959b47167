/*
 * Shows a paged dialog box along the bottom of a 240-by-320 area, driven by a Lua table whose
 * "dialog" list holds pages with a name, content and optional head settings. The constructor reads
 * the table and loads page 1 through advanceLine. render draws the tiled frame, the head and the
 * text, typing lines out by growing textY on each call. handleKey either reveals the current block
 * at once or calls advanceLine, which scrolls by visibleRows lines, moves to the next page and
 * closes the dialog after the last page.
 */
package unnamed;

public final class ScrollDialog extends BaseCanvas implements Scene {
	
	private static int padding = 23;
	
	private static int tileSize = 8;
	
	private static int borderWidth = 6;
	
	/**
	 * Drawn in the order top-left, top-right, bottom-left, bottom-right; edgeTiles likewise holds
	 * top, bottom, left and right.
	 */
	private int[] cornerTiles = { 36, 37, 38, 39 };
	
	private int[] edgeTiles = { 8, 9, 10, 11 };

	private int cornerFrame, edgeFrame;
	
	private Animation menuAnimation;
	
	private Animation headAnimation;
	
	private int headId;
	
	private int headFrame;
	
	private String[] wrappedLines;
	
	private int height;
	
	private LuaTable pageList;
	
	private int visibleRows;
	
	private int pageIndex;
	
	private int lineOffset;
	
	private int headAlign;
	
	private String pageName;
	
	/**
	 * Reveal progress in pixels across the block's lines. render adds sampleWidth on each call,
	 * and advanceLine resets it to 0 for each later block.
	 */
	private int textY = 20;
	
	/**
	 * Holds the colour returned by each drawStyledText call, so a style set in one line carries
	 * into later lines and frames.
	 */
	private long textColor = 0xffffff;
	
	public ScrollDialog(LuaTable table) {
		setUpdatable(false);
		String animation;
		if ((animation = Values.toText(table.get("Animation")))
				!= null && !animation.trim().equals("")) {
			headAnimation = Animation.load(animation);
		}
		height = (int)Values.toLong(
				table.get("Height")).longValue();
		pageList = (LuaTable)table.get("dialog");
		// Rows left after both borders and one line for the name. For example, height 100 and
		// lineHeight 16 give (100 - 12 - 16) / 16 = 4 rows.
		visibleRows = (height - (borderWidth << 1)
				- TextPanel.lineHeight) / TextPanel.lineHeight;
		menuAnimation = Animation.load("Menu.xani");
		cornerFrame = menuAnimation.packFrame(cornerTiles[0], 0);
		edgeFrame = menuAnimation.packFrame(edgeTiles[0], 0);
		// With wrappedLines still null, this loads page 1, since the Lua list is 1-based.
		advanceLine();
	}
	
	// Scrolls to the next block of lines, loading the next page (or closing) when the current one is exhausted.
	private void advanceLine() {
		boolean shouldAdvanceText = false;
		if (wrappedLines == null) {
			pageIndex = 1;
			lineOffset = 0;
			shouldAdvanceText = true;
		} else {
			textY = 0;
			lineOffset += visibleRows;
			// A block past the last wrapped line means the page is done. The next page starts at
			// offset 0, and going past the list's length closes the dialog without loading
			// anything.
			if (lineOffset >= wrappedLines.length) {
				pageIndex++;
				if (pageIndex > pageList.length()) {
					close();
					return;
				}
				lineOffset = 0;
				shouldAdvanceText = true;
			}
		}
		if (shouldAdvanceText) {
			LuaTable dialogEntry =
				(LuaTable)pageList.get(pageIndex);
			if (headAnimation != null) {
				headId = (int)
					Values.toLong(
							dialogEntry.get("Head_id")).longValue();
				headFrame = headAnimation.packFrame(headId, 0);
				headAlign = (int)
					Values.toLong(
							dialogEntry.get("Head_align")).longValue();
			}
			pageName = Values.toText(
				dialogEntry.get("name"));
			wrappedLines = TextPanel.wrapLines(
				Values.toText(
						dialogEntry.get("content")),
				240 - (TextPanel.sampleWidth << 1));
		}
	}

	public final void handleKey(int keyCode, int actionId) {
		// Actions 1, 3 and 4 are ignored, and action 2 acts like key 53.
		if (actionId != 1 && actionId != 3 && actionId != 4) {
			if (actionId == 2) {
				keyCode = 53;
			}
			switch (keyCode) {
			case 2:
			case 53:
				// The first press reveals the whole block, the next one advances.
				int charSpacing = 240
					- (TextPanel.sampleWidth << 1);
				if (textY < (visibleRows * charSpacing)) {
					textY = visibleRows * charSpacing;
					return;
				}
				advanceLine();
			}
		}
	}

	public final void render(Graphics graphics) {
		super.render(graphics);
		graphics.fillRectAlpha(0,
				320 - height,
				240, height, 0x141824, 70);
		int borderX = 240 - (padding << 1);
		// Uses ceiling division so the edge covers the whole span. For example, 240 - 46 = 194
		// pixels gives 24 tiles plus one for the remainder of 2, 25 in all.
		int horizontalTiles = (borderX % tileSize) == 0
			? (borderX / tileSize) : (borderX / tileSize + 1);
		for (int i = 0; i < horizontalTiles; i++) {
			menuAnimation.draw(graphics,
					padding + (i * tileSize),
					320 - height, edgeTiles[0],
					edgeFrame, 0, false);
			menuAnimation.draw(graphics,
					padding + (i * tileSize),
					320, edgeTiles[1],
					edgeFrame, 0, false);
		}
		borderX = height - (padding << 1);
		int verticalTiles = (borderX % tileSize) == 0
			? (borderX / tileSize) : (borderX / tileSize + 1);
		for (int i = 0; i < verticalTiles; i++) {
			menuAnimation.draw(graphics, 0,
					320 - height + padding
					+ (i * tileSize),
					edgeTiles[2], edgeFrame,
					0, false);
			menuAnimation.draw(graphics,
					240, 320 - height
					+ padding + (i * tileSize),
					edgeTiles[3], edgeFrame,
					0, false);
		}
		menuAnimation.draw(graphics, 0,
				320 - height,
				cornerTiles[0], cornerFrame, 0, false);
		menuAnimation.draw(graphics,
				240, 320 - height, cornerTiles[1],
				cornerFrame, 0, false);
		menuAnimation.draw(graphics,
				0, 320, cornerTiles[2], cornerFrame, 0, false);
		menuAnimation.draw(graphics,
				240, 320, cornerTiles[3], cornerFrame, 0, false);
		if (headAnimation != null) {
			headFrame = headAnimation.advanceFrame(
				headId, headFrame);
			// Align 4 puts the head at the left corner. Any other value draws it at x 240 with the
			// last flag set.
			if (headAlign == 4) {
				headAnimation.draw(graphics, 0,
						320 - height, headId, headFrame,
						0, false);
			} else {
				headAnimation.draw(graphics, 240,
						320 - height, headId, headFrame,
						0, true);
			}
		}
		TextPanel.drawStyledText(graphics, pageName,
				TextPanel.sampleWidth,
				320 - height + (TextPanel.lineHeight >> 1),
				textColor, 0);
		textY += TextPanel.sampleWidth;
		int charSpacing = 240
			- (TextPanel.sampleWidth << 1);
		int currentLineIndex = textY
			/ charSpacing;
		for (int i = 0; i < visibleRows; i++) {
			if ((lineOffset + i) >= wrappedLines.length
					|| i > currentLineIndex) {
				break;
			}
			int currentY = 320 - height
					+ (TextPanel.lineHeight >> 1)
					+ (TextPanel.lineHeight * (i + 1));
			// The line being typed out is clipped to the revealed width.
			if (currentLineIndex == i && textY <=
					(visibleRows * charSpacing)) {
				graphics.setClip(TextPanel.sampleWidth,
						currentY,
						textY % charSpacing,
						TextPanel.lineHeight);
			}
			textColor = TextPanel.drawStyledText(
					graphics, wrappedLines[lineOffset + i],
					TextPanel.sampleWidth, currentY,
					textColor, 0);
			graphics.resetClip();
		}
	}
	
	public final void release() {
		if (wrappedLines != null) {
			for (int i = 0; i < wrappedLines.length; i++) {
				wrappedLines[i] = null;
			}
			wrappedLines = null;
		}
		if (menuAnimation != null) {
			menuAnimation.release();
			menuAnimation = null;
		}
		if (headAnimation != null) {
			headAnimation.release();
			headAnimation = null;
		}
		dispose();
	}
}
