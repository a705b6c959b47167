/*
 * Splits text into lines that fit a width, draws one page of them at a time with inline color
 * codes and an optional scroll indicator, and moves between pages on key or pointer input.
 * layoutText must run before render shows anything: it splits on newlines, wraps each piece
 * through wrapLine by font width, and derives pageCount from linesPerPage. scrollPage changes
 * pageIndex, which render uses to pick the slice of lines to draw. A style code is "\c" followed
 * by twelve hex digits giving the outline and fill colors; drawStyledText applies such codes while
 * drawing, and textWidth measures text with them removed.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class TextPanel extends BaseCanvas implements Scene {

    /**
     * The system face, plain style and small size of the MIDP Font constants.
     */
    public static final Font font = Font.getFont(0, 0, 8);
    
    /** Width of string 1, the starting width of every line when wrapping. */
    public static final int sampleWidth = font.stringWidth(GameManager.getString(1));

    public static final int lineHeight = font.getHeight();

    public static final int doubleLineHeight = lineHeight << 1;

    /**
     * Null until layoutText runs; render draws no text while it is null.
     */
    private String[] lines;

    private int x;
    private int y;
    private int width;
    private int height;
    private int rowHeight;
    /**
     * Whole lines that fit the area, rounded down: a height of 100 with a line height of 15 gives
     * 6. It must be at least 1, because layoutText divides by it.
     */
    private int linesPerPage;
    private int pageCount;
    private int pageIndex;

    /**
     * Packed color: fill in bits 0 to 23 and outline in bits 24 to 47, the layout drawStyledText
     * reads and returns. The initial value is a white fill with outline 0, so no outline is drawn.
     */
    private long textColor = 0x00FFFFFFL;

    {
        takesInput = false;
    }

    /**
     * 1 centers each line on the panel, 8 right-aligns it, and any other value left-aligns it.
     */
    private byte alignment;

    /**
     * Left is the indicator track and right is its thumb. Type 0 holds a Long color, type 1 an
     * image, type 2 a Bitmap and type 3 an Animation; for type 0 the left param is the width in
     * pixels.
     */
    private int leftType;
    private Object leftObject;
    private int leftParam;

    private int rightType;
    private Object rightObject;
    private int rightParam;

    /**
     * Frame values packed by Animation.packFrame when setIcons loads a type 3 object, passed back
     * when drawing it.
     */
    private int leftIndex;
    private int rightIndex;

    /**
     * Pointer coordinate from the last press, or from the last drag step that turned a page.
     */
    private int lastPointer;

    public final void layoutText(String content, int startX, int startY, int wrapWidth, int areaHeight) {
        x = startX;
        y = startY;
        width = wrapWidth;
        height = areaHeight;
        rowHeight = lineHeight;
        linesPerPage = areaHeight / lineHeight;
        int textLen = content.length();
        int newlinePos = 0;
        int nextLineStart = 0;
        Vector rawLines = new Vector();
        // Splits on "\n". A newline as the last character adds an empty final line, and text that
        // does not end in a newline adds its tail on reaching the end, so "ab\n" gives "ab" and
        // "". Empty content gives no lines and zero pages.
        while (newlinePos < textLen) {
            String ch = content.substring(newlinePos, newlinePos + 1);
            if (ch.equals("\n")) {
                rawLines.addElement(content.substring(nextLineStart, newlinePos));
                if (newlinePos == textLen - 1) {
                    rawLines.addElement("");
                }

                nextLineStart = newlinePos + 1;
                newlinePos = nextLineStart;
            } else {
                int next = ++newlinePos;
                if (next >= textLen) {
                    rawLines.addElement(content.substring(nextLineStart, newlinePos));
                }
            }
        }

        Vector wrapped = new Vector();
        String[] rawLineArray = new String[rawLines.size()];
        rawLines.copyInto(rawLineArray);
        
        for (int i = 0; i < rawLineArray.length; i++) {
            // Empty lines are kept as blank rows, because wrapLine returns no pieces for an empty
            // string.
            if (rawLineArray[i].length() == 0) {
                wrapped.addElement(rawLineArray[i]);
            } else {
                String[] sublines = wrapLine(rawLineArray[i], wrapWidth);
                for (int j = 0; j < sublines.length; j++) {
                    wrapped.addElement(sublines[j]);
                }
            }
        }

        lines = new String[wrapped.size()];
        wrapped.copyInto(lines);
        // Rounds up: 13 lines at 6 per page gives 2 full pages plus 1 for the remainder, so 3
        // pages.
        pageCount = lines.length / linesPerPage;
        if (lines.length % linesPerPage != 0) {
            pageCount++;
        }

        pageIndex = 0;
    }

    /**
     * Sets text alignment and color.
     */
    public final void setStyle(int alignment, int unused, int color) {
        this.alignment = (byte) alignment;
        // Replaces both colors at once; the low 24 bits of color become the fill, and any higher
        // bits land in the outline field.
        textColor = 0L;
        textColor |= (long) color;
    }

    public final void scrollPage(int key, int keyType) {
        // Key types 1 and 3 are ignored. For pointer types 2 and 4, the low 16 bits of key hold
        // the coordinate, which is never taken for a key code.
        if (keyType != 1 && keyType != 3) {
            if (keyType == 2) {
                lastPointer = key & '\uffff';
                return;
            } else if (keyType == 4) {
                // a drag of more than 50 pixels turns into a page key
                int thisPointer = key & '\uffff';
                // Moving more than 50 pixels up from the last point acts as key 56 (next page),
                // and moving down acts as key 50 (previous page). Either way lastPointer moves, so
                // the next turn needs another 50 pixels: a press at 100 and a drag to 160 turns
                // back one page.
                if (thisPointer - lastPointer > 50) {
                    key = 50;
                    lastPointer = thisPointer;
                } else if (lastPointer - thisPointer > 50) {
                    key = 56;
                    lastPointer = thisPointer;
                } else {
                    return;
                }
            }

            switch (key) {
                case 3:
                case 6:
                case 52:
                case 56:
                    // Clamps at the last page, so extra presses change nothing.
                    if (pageIndex < pageCount - 1) {
                        pageIndex++;
                    }
                    break;
                case 4:
                case 5:
                case 50:
                case 54:
                    if (pageIndex > 0) {
                        pageIndex--;
                    }
            }

        }
    }

    /**
     * Sets the track (left) and thumb (right) of the page scroll indicator.
     * Type 0 is a color given as a Long, types 1 to 3 are loaded by name.
     */
    public final void setIcons(int leftType, Object leftObject, int leftParam, int rightType, Object rightObject, int rightParam) {
        // If either object is null, the whole call changes nothing, including the types.
        if (leftObject != null && rightObject != null) {
            this.leftType = leftType;
            this.leftParam = leftParam;
            this.leftObject = leftObject;
            this.rightType = rightType;
            this.rightObject = rightObject;
            this.rightParam = rightParam;
            // There is no case 0 here, so a type 0 left object stays as the Long color that was
            // passed in.
            switch (leftType) {
                case 0x01:
                    this.leftObject = ResourceCache.loadImage((String) leftObject);
                    break;
                case 0x02:
                    this.leftObject = Bitmap.load((String) leftObject);
                    break;
                case 0x03:
                    this.leftObject = Animation.load((String) leftObject);
                    this.leftIndex = ((Animation) this.leftObject).packFrame(leftParam, 0);
            }

            switch (rightType) {
                case 0x00:
                    break;
                case 0x01:
                    this.rightObject = ResourceCache.loadImage((String) rightObject);
                    break;
                case 0x02:
                    this.rightObject = Bitmap.load((String) rightObject);
                    break;
                case 0x03:
                    this.rightObject = Animation.load((String) rightObject);
                    this.rightIndex = ((Animation) this.rightObject).packFrame(rightParam, 0);
            }

        }
    }

    @Override
    public final void render(Graphics graphics) {
        if (lines != null) {
            for (int i = 0; i < linesPerPage; i++) {
                int index = i + linesPerPage * pageIndex;
                if (index < lines.length) {
                    int x;
                    // Picks an anchor x at the right edge or the center of the panel;
                    // drawStyledText then shifts the line left by its full or half width.
                    switch (alignment) {
                        case 8:
                            x = this.x + this.width;
                            break;
                        case 1:
                            x = this.x + (this.width >> 1);
                            break;
                        default:
                            x = this.x;
                    }

                    int y = this.y + i * rowHeight;
                    long color = textColor;
                    int align = alignment;
                    String line = lines[index];
                    color = TextPanel.drawStyledText(graphics, line, x, y, color, align);
                    // The returned color is kept, so a style code in one line still colors the
                    // lines after it and the first line of the next render.
                    textColor = color;

                }
            }
        }

        // scroll indicator, only when the text has more than one page
        if (pageCount > 1 && leftObject != null) {
            int leftHeight = height;
            int pageCount = this.pageCount;
            int spacing;
            switch (rightType) {
                case 0x00:
                    // A color thumb is one page step tall: step = ceil(height / pageCount), so a
                    // height of 100 over 3 pages gives 34, and the track height is rounded up to
                    // 102.
                    int step = leftHeight % pageCount == 0 ? leftHeight / pageCount :
                            leftHeight / pageCount + 1;
                    if (leftHeight % step != 0) {
                        leftHeight = (leftHeight / step + 1) * step;
                    }

                    // When rounding leaves fewer steps than pages, the track height is replaced by
                    // 320 minus twice y plus one step; the value set here is also the height the
                    // color track is drawn with below.
                    if (leftHeight / step < pageCount) {
                        leftHeight = 320;
                        leftHeight -= this.y * 2;
                        leftHeight += step;
                    }

                    spacing = step;

                    graphics.setColor((int) ((Long) rightObject).longValue());
                    graphics.fillRect(this.x + this.width + 3, this.y + spacing * pageIndex, leftParam, spacing);
                    break;
                case 0x01:
                    // Image thumbs step by height / (pageCount - 1), so the last page puts the
                    // thumb at y + height: a height of 100 over 3 pages gives steps of 50.
                    step = pageCount == 1 ? leftHeight : leftHeight / (pageCount - 1);
                    graphics.drawImage((Image) rightObject, x + width + 3,
                            y + step * pageIndex, 17);
                    break;
                case 0x02:
                    step = pageCount == 1 ? leftHeight : leftHeight / (pageCount - 1);
                    ((Bitmap) rightObject).draw(graphics, x + this.width + 3,
                            y + step * pageIndex, rightParam, 17);
                    break;
                case 0x03:
                    step = pageCount == 1 ? leftHeight : leftHeight / (pageCount - 1);
                    ((Animation) rightObject).draw(graphics, x + this.width + 3,
                            y + step * pageIndex, rightParam, rightIndex, 0, false);
                    break;
            }

            // The track is drawn after the thumb and starts at the panel top, 3 pixels right of
            // the text area.
            switch (leftType) {
                case 0x00:
                    graphics.setColor((int) ((Long) leftObject).longValue());
                    graphics.drawRect(x + width + 3, y, leftParam, leftHeight);
                    break;
                case 0x01:
                    graphics.drawImage((Image) leftObject, x + width + 3, y, 0x14);
                    break;
                case 0x02:
                    ((Bitmap) leftObject).draw(graphics, x + this.width + 3, y, leftParam, 0x14);
                    break;
                case 0x03:
                    ((Animation) leftObject).draw(graphics, x + this.width + 3, y, leftParam, leftIndex, 0, false);

            }

        }
    }

    /**
     * Splits and wraps like layoutText, but returns the lines without changing any panel state.
     */
    public static String[] wrapLines(String content, int maxWidth) {
        int len = content.length();
        int newlinePos = 0;
        int nextLineStart = 0;
        Vector rawLines = new Vector();
        while (newlinePos < len) {
            String ch = content.substring(newlinePos, newlinePos + 1);
            if (ch.equals("\n")) {
                rawLines.addElement(content.substring(nextLineStart, newlinePos));
                if (newlinePos == len - 1) {
                    rawLines.addElement("");
                }

                nextLineStart = newlinePos + 1;
                newlinePos = nextLineStart;
            } else {
                int next = ++newlinePos;
                if (next >= len) {
                    rawLines.addElement(content.substring(nextLineStart, newlinePos));
                }
            }
        }

        Vector wrapped = new Vector();
        String[] rawLineArray = new String[rawLines.size()];
        rawLines.copyInto(rawLineArray);
        for (int i = 0; i < rawLineArray.length; i++) {
            if (rawLineArray[i].length() == 0) {
                wrapped.addElement(rawLineArray[i]);
            } else {
                String[] sublines = wrapLine(rawLineArray[i], maxWidth);
                for (int j = 0; j < sublines.length; j++) {
                    wrapped.addElement(sublines[j]);
                }
            }
        }

        String[] lineArray = new String[wrapped.size()];
        wrapped.copyInto(lineArray);
        return lineArray;
    }

    /**
     * Greedy wrap: widths are added per character from a start of sampleWidth rather than 0. On
     * overflow the line breaks after the nearest earlier separator, or after the current character
     * if no separator is found.
     */
    private static String[] wrapLine(String content, int maxWidth) {
        int len = content.length();
        int breakPos = 0;
        int start = 0;
        int lineW = sampleWidth;
        int lookAhead = 0; // characters of a style code still to skip
        Vector vector = new Vector();

        for (int i = 0; i < len; i++) {
            int breakHere = 0;
            char curChar = content.charAt(i);
            if (i != len - 1) {
                // A "\c" style code spans 14 characters and is skipped without adding width; the
                // final character is never measured, because it always closes the last line.
                if (curChar == '\\' && content.charAt(i + 1) == 'c') {
                    lookAhead = 14;
                }

                if (lookAhead > 0) {
                    lookAhead--;
                    continue;
                }

                lineW += font.stringWidth(String.valueOf(curChar)); // add character width
                if (lineW >= maxWidth) {
                    int scan = i;
                    while (scan > 0) {
                        char ch = content.charAt(scan);
                        // Characters below '0' and those from ':' to '@' count as separators;
                        // digits, letters and anything else above '@' keep the scan going.
                        if (ch < '0' || ':' <= ch && ch <= '@') {
                            break;
                        }

                        scan--;
                    }

                    // The separator is used only if it lies inside the current line. In "ab cd",
                    // overflowing at 'd' finds the space at 2, giving the line "ab " with its
                    // trailing space, and setting i to 2 resumes the loop at 3.
                    if (scan > 0 && scan > breakPos - 1) {
                        breakPos = scan + 1;
                        i = scan;
                    } else {
                        breakPos = i + 1;
                    }

                    breakHere = 1;
                }
            } else {
                breakPos = i + 1;
                breakHere = 1;
            }

            if (breakHere != 0) {
                vector.addElement(content.substring(start, breakPos));
                start = breakPos;
                lineW = sampleWidth;
            }
        }

        String[] lineArray = new String[vector.size()];
        vector.copyInto(lineArray);
        return lineArray;
    }

    /**
     * The outline is eight copies of the text offset by one pixel around it; an outlineColor of 0
     * or less draws none.
     */
    public static void drawOutlinedText(Graphics g, String text, int x, int y, int color, int outlineColor, int anchor) {
        if (outlineColor > 0) {
            g.setColor(outlineColor);
            g.drawString(text, x - 1, y - 1, anchor);
            g.drawString(text, x, y - 1, anchor);
            g.drawString(text, x + 1, y - 1, anchor);
            g.drawString(text, x - 1, y, anchor);
            g.drawString(text, x + 1, y, anchor);
            g.drawString(text, x - 1, y + 1, anchor);
            g.drawString(text, x, y + 1, anchor);
            g.drawString(text, x + 1, y + 1, anchor);
        }

        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    /**
     *
     * @return the updated color value
     */
    public static long drawStyledText(Graphics g, String text, int x, int y, long color, int alignment) {
        long res = color;
        // 1: centered, 8: right-aligned
        if (alignment == 1) {
            // Widths come from textWidth, so style codes do not shift the alignment.
            x -= textWidth(text) >> 1;
        } else if (alignment == 8) {
            x -= textWidth(text);
        }
        
        while (true) {
            int tagPos = text.indexOf("\\c");
            if (tagPos == -1) {
                drawOutlinedText(g, text, x, y, (int) (res & 0xFFFFFFL), (int) (res >> 24) & 0xFFFFFF, 0);
                return res;
            }
            
            // Text before a code is drawn in the current colors, and x then advances by that
            // text's width.
            if (tagPos != 0) {
                drawOutlinedText(g, text.substring(0, tagPos), x, y, (int) (res & 0xFFFFFFL), (int) (res >> 24) & 0xFFFFFF, 0);
                x += font.substringWidth(text, 0, tagPos);
                text = text.substring(tagPos);
                continue;
            }
            
            // Characters 2 to 7 are the outline and 8 to 13 the fill, in hex: "\cFF0000FFFFFF"
            // gives a red outline and a white fill, packed as 0xFF0000FFFFFF. A code that is
            // shorter or not hex throws.
            res = Long.parseLong(text.substring(2, 8), 16) << 24 & 0xFFFFFF000000L;
            res |= Integer.parseInt(text.substring(8, 14), 16) & 0xFFFFFF;
            text = text.substring(14);
        }
    }

    /**
     * Strips style codes <code>\cOOOOOOFFFFFF</code>,
     * where OOOOOO is the hex outline color and FFFFFF the hex fill color.
     *
     * @return <code>text</code> with style codes removed.
     */
    public static String stripStyleCodes(String text) {
        StringBuffer stringBuffer = new StringBuffer();
        String cur = text;

        while (true) {
            // Each code is dropped as a fixed 14 characters, so "a\c000000FF0000b" becomes "ab".
            int i = cur.indexOf("\\c");
            if (i == -1) {
                stringBuffer.append(cur);
                return stringBuffer.toString();
            }
            
            if (i != 0) {
                stringBuffer.append(cur.substring(0, i));
                cur = cur.substring(i);
                continue;
            } 
    
            cur = cur.substring(14);
        }
        
    }

    public static int textWidth(String text) {
        return font.stringWidth(stripStyleCodes(text));
    }
    
}
