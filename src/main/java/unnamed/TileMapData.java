package unnamed;

/**
 * Holds a tile map's size and its cells as bytes, unlike the renderer's short grid, which carries
 * flag bits.
 */
final class TileMapData {
    /** The number of rows in this tile map. */
    short rows;
    
    /** The number of columns in this tile map. */
    short columns;
    
    /** The height of the tiles in this tile map, in pixels. */
    short tileHeight;
    
    /** The width of the tiles in this tile map, in pixels. */
    short tileWidth;
    
    /** Stores the indices of each tile in this tile map. */
    byte[][] tiles;
}
