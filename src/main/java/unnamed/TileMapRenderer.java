package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Draws a tile grid either straight to the screen each frame or, when wrapping, into a map-sized
 * buffer that is filled once and then patched one row or column at a time as the camera moves.
 */
final class TileMapRenderer {
    /** The number of rows in the current tile map. */
    short rows;
    
    /** The number of columns in the current tile map. */
    short columns;
    
    /** The height of the tiles in the current tile map, in pixels. */
    short tileHeight;
    
    /** The width of the tiles in the current tile map, in pixels. */
    short tileWidth;
    
    /** Stores the indices of each tile in the current tile map. */
    short[][] tileGrid;
    
    /** The tile map this layer belongs to. */
    TileMap map;
    
    /** The image containing the tiles used in the current tile map. */
    Image tileset;

    private int cameraX, cameraY;
    private int scrollX, scrollY;

    /** The number of tiles in a row of the tileset image. */
    private int tilesPerRow;

    /** whether to enable map wrapping */
    protected boolean wrapping = false;

    /**
     * Must run after tileset, tileWidth and tileHeight are set, since tilesPerRow is derived here
     * and a zero tile size throws. Any exception is printed and swallowed, leaving the buffer
     * partly drawn.
     */
    final void setViewport(int x, int y) {
        try {
            tilesPerRow = tileset.getWidth() / tileWidth;

            cameraX = x;
            cameraY = y;

            if (wrapping) {
                // Snaps to the tile boundary one tile before the camera, so with 16-pixel tiles x
                // = 40 gives ((39 / 16) - 1) * 16 = 16.
                scrollX = ((x - 1) / tileWidth - 1) * tileWidth;
                scrollY = ((y - 1) / tileHeight - 1) * tileHeight;

                // Clamped so that cameras near the origin start the buffer at tile zero and not at
                // a negative tile.
                scrollX = scrollX < 0 ? 0 : scrollX;
                scrollY = scrollY < 0 ? 0 : scrollY;

                // draw top-left
                
                final int rowCount = visibleRowCount();
                final int colCount = visibleColumnCount();
                
                // The buffer is drawn as four quadrants so the tile at scrollX lands at
                // pixelOffsetX and the tiles past the right and bottom edges wrap around to the
                // buffer's left and top.
                for (int r = 0; r < rowCount; ++r) {
                    for (int c = 0; c < colCount; ++c) {
                        final int px = c * tileWidth + pixelOffsetX();
                        final int py = r * tileHeight + pixelOffsetY();
                        drawTile(firstRow() + r, firstColumn() + c, px, py);
                    }
                }
                
                // draw top-right
                
                for (int r = 0; r < visibleRowCount(); ++r) {
                    for (int c = 0; c < map.getColumns() - colCount; ++c) {
                        final int px = c * tileWidth;
                        final int py = r * tileHeight + pixelOffsetY();
                        drawTile(firstRow() + r, firstColumn() + colCount + c, px, py);
                    }
                }
                
                // draw bottom-left
                
                for (int r = 0; r < map.getRows() - rowCount; ++r) {
                    for (int c = 0; c < visibleColumnCount(); ++c) {
                        final int px = c * tileWidth + pixelOffsetX();
                        final int py = r * tileHeight;
                        drawTile(firstRow() + visibleRowCount() + r, firstColumn() + c, px, py);
                    }
                }
                
                // draw bottom-right
                
                for (int r = 0; r < map.getRows() - visibleRowCount(); ++r) {
                    for (int c = 0; c < map.getColumns() - visibleColumnCount(); ++c) {
                        final int px = c * tileWidth;
                        final int py = r * tileHeight;
                        drawTile(firstRow() + visibleRowCount() + r, firstColumn() + visibleColumnCount() + c, px, py);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * With wrapping, the buffer is blitted in up to four clipped pieces; otherwise each visible
     * tile is drawn straight into g.
     */
    final void paint(Graphics g) {
        if (wrapping) {
            final int x = cameraX % map.getWidth();
            // Java's % keeps the sign of the dividend, so a negative remainder is shifted into the
            // range 0 to width - 1.
            final int startX = x < 0 ? x + map.getWidth() : x;
            final int y = cameraY % map.getHeight();
            final int startY = y < 0 ? y + map.getHeight() : y;
            final int endX = map.getWidth() - startX; // width of left side
            final int endY = map.getHeight() - startY; // height of top side

            // top-left
            drawClipped(g, map.getImage(), startX, startY, endX, endY, 0, 0);
            // top-right
            drawClipped(g, map.getImage(), 0, startY, g.getWidth() - endX, endY, endX, 0);
            // bottom-left
            drawClipped(g, map.getImage(), startX, 0, endX, g.getHeight() - endY, 0, endY);
            // bottom-right
            drawClipped(g, map.getImage(), 0, 0, g.getWidth() - endX, g.getHeight() - endY, endX, endY);
            
        } else {
            // the remainder is shifted into range, so the offsets run from -(tw-1) to 0
            final int ox = -((cameraX % tileWidth + tileWidth) % tileWidth);
            final int oy = -((cameraY % tileHeight + tileHeight) % tileHeight);
            
            // The start tile is the one the offset lies in, also for a negative camera; negative
            // rows and columns are skipped below unless the map loops.
            final int startRow = (cameraY + oy) / tileHeight;
            final int startColumn = (cameraX + ox) / tileWidth;
            
            final int numColumns;
            final int numRows;
            // if it doesn't add up properly, draw an extra column/row
            if ((g.getWidth() - ox) % tileWidth != 0)
                numColumns = ((g.getWidth() - ox) / tileWidth) + 1;
            else
                numColumns = ((g.getWidth() - ox) / tileWidth);
            // if it doesn't add up properly, draw an extra column/row
            if ((g.getHeight() - oy) % tileHeight != 0)
                numRows = ((g.getHeight() - oy) / tileHeight) + 1;
            else
                numRows = ((g.getHeight() - oy) / tileHeight);
            
            for (int py = oy, tr = startRow; tr < numRows + startRow; py += tileHeight, ++tr) {
                for (int px = ox, tc = startColumn; tc < numColumns + startColumn; px += tileWidth, ++tc) {
                    // when looping, wrap the grid coordinates to tilegrid.rows and tilegrid.columns
                    int row = tr;
                    int column = tc;
                    if (map.isLooping()) {
                        // a negative remainder is shifted into range, so negative tiles loop too
                        row = (row % rows + rows) % rows;
                        column = (column % columns + columns) % columns;
                    }

                    // if specified coord is valid and has non-negative tile number (tile number >= 0), draw it
                    if (row >= 0 && row < rows && column >= 0 && column < columns && tileGrid[row][column] >= 0) {
                        final int tx = tilePixelX(row, column);
                        final int ty = tilePixelY(row, column);

                        // get info for drawRegion
                        final int data = tileGrid[row][column] >> 12;
                        final int transform = BufferCanvas.transformOf(data & 0xf);

                        // flipped tiles are anchored on the opposite edge
                        if ((data & 2) == 0)
                            g.drawRegion(tileset, tx, ty, tileWidth, tileHeight, data & 0xf, px, (data & 1) == 0 ? py : py + tileHeight, transform);
                        else
                            g.drawRegion(tileset, tx, ty, tileWidth, tileHeight, data & 0xf, px + tileWidth, (data & 1) == 0 ? py : py + tileHeight, transform);
                    }
                }
            }
        }
    }

    /**
     * Only updates the camera unless wrapping is on, in which case at most one column and one row
     * are redrawn per call. A jump of more than one tile leaves the buffer stale until later calls
     * catch up.
     */
    final void scrollTo(int x, int y) {
        cameraX = x;
        cameraY = y;
        if (wrapping) {
            // draw a new column when the camera has moved past the buffered margin
            if (x > scrollX + tileWidth * map.getScrollMargin()) {
                drawColumn((scrollX + map.getWidth()) / tileWidth, firstRow(), visibleRowCount(), pixelOffsetX(), pixelOffsetY());
                scrollX += tileWidth;
            }

            // draw a new column when the camera has moved back
            if (x < scrollX) {
                // The tile boundary is stepped back before drawing, so firstColumn() names the
                // newly exposed column.
                scrollX -= tileWidth;
                drawColumn(firstColumn(), firstRow(), visibleRowCount(), pixelOffsetX(), pixelOffsetY());
            }

            if (y > scrollY + tileHeight * map.getScrollMargin()) {
                drawRow(firstColumn(), (scrollY + map.getHeight()) / tileHeight, visibleColumnCount(), pixelOffsetX(), pixelOffsetY());
                scrollY += tileHeight;
            }

            if (y < scrollY) {
                scrollY -= tileHeight;
                drawRow(firstColumn(), firstRow(), visibleColumnCount(), pixelOffsetX(), pixelOffsetY());
            }
        }
    }
    
    private int tilePixelX(int r, int c) {
        // For example, index 21 in a tileset 8 tiles wide is column 21 % 8 = 5, at x = 5 *
        // tileWidth.
        return (tileGrid[r][c] & 0xfff) % tilesPerRow * tileWidth;
    }
    
    private int tilePixelY(int r, int c) {
        return (tileGrid[r][c] & 0xfff) / tilesPerRow * tileHeight;
    }
    
    /**
     * Copies a region of the buffer to the screen, limiting it to the screen size. Empty or
     * negative sizes from the quadrant arithmetic are skipped.
     */
    private static void drawClipped(Graphics g, Image image, int srcX, int srcY, int w, int h, int dstX, int dstY) {
        // we will not draw if the bounds are empty
        if (w <= 0 || h <= 0)
            return;

        if (w > g.getWidth())
            w = g.getWidth();
        if (h > g.getHeight())
            h = g.getHeight();

        g.drawRegion(image, srcX, srcY, w, h, 0, dstX, dstY, 0);
    }

    /**
     * Tiles past the visible count wrap to the top of the buffer, so every buffer row in the
     * column is rewritten.
     */
    private void drawColumn(int column, int startRow, int visible, int px, int relScrollY) {
        // tiles below the current offset
        for (int t = 0; t < visible; ++t)
            drawTile(startRow + t, column, px, (t * tileHeight + relScrollY) % map.getHeight());
        // tiles wrapped around to the top of the buffer
        for (int t = visible; t < map.getRows(); ++t)
            drawTile(startRow + t, column, px, (t - visible) * tileHeight);
    }

    private void drawRow(int startColumn, int row, int visible, int relScrollX, int py) {
        // tiles right of the current offset
        for (int t = 0; t < visible; ++t)
            drawTile(row, startColumn + t, (t * tileWidth + relScrollX) % map.getWidth(), py);
        // tiles wrapped around to the left of the buffer
        for (int t = visible; t < map.getColumns(); ++t)
            drawTile(row, startColumn + t, (t - visible) * tileWidth, py);
    }

    /**
     * Draws one cell into the map's own buffer context. Coordinates outside the grid, and negative
     * cells, are ignored.
     */
    private void drawTile(int row, int column, int px, int py) {
        // when looping, wrap row to tilegrid.rows and column to tilegrid.columns
        // (because {row, column} are used to access the tile grid)
        if (map.isLooping()) {
            row = (row % rows + rows) % rows;
            column = (column % columns + columns) % columns;
        }

        // if specified coord is valid and has non-negative tile number (tile number >= 0), draw it
        if (row >= 0 && row < rows && column >= 0 && column < columns && tileGrid[row][column] >= 0) {
            final int tx = tilePixelX(row, column);
            final int ty = tilePixelY(row, column);

            // get info
            final int data = tileGrid[row][column] >> 12;

            // flipped tiles are anchored on the opposite edge
            if ((data & 1) != 0)
                py += tileHeight;
            if ((data & 2) != 0)
                px += tileWidth;

            final int transform = BufferCanvas.transformOf(data & 0xf);

            // draw using this map's context
            map.getContext().drawRegion(tileset, tx, ty, tileWidth, tileHeight, data & 0xf, px, py, transform);
        }
    }

    private int firstColumn() {
        return scrollX / tileWidth;
    }

    private int firstRow() {
        return scrollY / tileHeight;
    }

    private int pixelOffsetX() {
        final int ox = scrollX % map.getWidth();
        // a negative remainder is shifted into the range 0 to width - 1
        return ox < 0 ? ox + map.getWidth() : ox;
    }

    private int pixelOffsetY() {
        final int oy = scrollY % map.getHeight();
        return oy < 0 ? oy + map.getHeight() : oy;
    }

    private int visibleRowCount() {
        // Counts whole tiles from the offset to the buffer edge, capped at the map's row count;
        // for example, (128 - 40) / 16 = 5.
        final int rows = (map.getHeight() - scrollY % map.getHeight()) / tileHeight;
        return rows > map.getRows() ? map.getRows() : rows;
    }

    private int visibleColumnCount() {
        final int columns = (map.getWidth() - scrollX % map.getWidth()) / tileWidth;
        return columns > map.getColumns() ? map.getColumns() : columns;
    }
}
