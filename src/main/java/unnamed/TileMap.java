/*
 * Holds a layered, scrolling tile map read from a resource file, along with the state to move it.
 * load parses the layers and an optional mask and caches the result per path. setup, which needs
 * those layers, sizes the off-screen buffer in whole tiles, gives each layer a scroll scale and
 * decides which layers draw skips. moveTo, shift and step move every layer in proportion to its
 * scale, with the last layer moving by the full offset. dispose drops the cache entry and all
 * layer data.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class TileMap {

    private int cellCount;
    private int pixelCount;
    private boolean moving;
    private int offsetX;
    private int offsetY;
    private int deltaX;
    private int deltaY;
    private TileMapRenderer[] frames;
    private TileMapData mask;
    private byte[] scales;
    private boolean looping;
    private int width;
    private int height;
    private int columns;
    private int rows;
    /**
     * Created only by setup with createImage true; the layers' wrapping flags depend on whether it
     * exists.
     */
    private Image image = null;
    private Graphics context;
    private int scale;

    public final void setup(boolean createImage, int sizing, boolean looping, byte[] tactic, int slope, int axis) {
        this.looping = looping;
        this.scale = sizing;
        // the buffer covers the 240x320 screen rounded up to whole tiles, plus 'sizing' extra tiles
        this.width = this.frames[0].tileWidth * sizing + (240 + this.frames[0].tileWidth - 1) / this.frames[0].tileWidth * this.frames[0].tileWidth;
        this.height = this.frames[0].tileHeight * sizing + (320 + this.frames[0].tileHeight - 1) / this.frames[0].tileHeight * this.frames[0].tileHeight;
        this.columns = this.width / this.frames[0].tileWidth;
        this.rows = this.height / this.frames[0].tileHeight;
        if (createImage) {
            this.image = Image.createImage(this.width, this.height);
            // The buffer canvas draws into the image's own Graphics, and getContext and getImage
            // hand out the pair.
            this.context = new BufferCanvas(this.width, this.height);
            this.context.attach(this.image.getGraphics());
        }

        this.scales = new byte[this.frames.length];
        // Without a tactic, every layer gets scale 1 and is marked wrapping whenever a buffer
        // image exists.
        if (tactic == null) {
            for (int i = 0; i < this.frames.length; i++) {
                this.scales[i] = 1;
                this.frames[i].wrapping = this.image != null;
            }

            return;
        }

        // only the leading layers that share the first layer's scale are marked
        boolean sameScale = true;
        for (int i = 0; i < this.frames.length; i++) {
            if (i < tactic.length) {
                this.scales[i] = tactic[i];
            } else {
                // Layers past the end of tactic reuse its last entry, so tactic {1, 2} on four
                // layers gives scales 1, 2, 2, 2, and only layer 0 is marked.
                this.scales[i] = tactic[tactic.length - 1];
            }

            if (this.scales[i] == this.scales[0] && sameScale) {
                this.frames[i].wrapping = this.image != null;
            } else {
                sameScale = false;
            }
        }

    }

    public final void setOffset(int x, int y) {
        this.offsetX = x;
        this.offsetY = y;

        for (int i = 0; i < this.frames.length; ++i) {
            // Each layer's position is the offset times its own scale divided by the last layer's
            // scale, using integer division: scales 1, 2, 4 and x 100 give 25, 50 and 100.
            this.frames[i].setViewport(x * this.scales[i] / this.scales[this.frames.length - 1], y * this.scales[i] / this.scales[this.frames.length - 1]);
        }
    }

    /**
     * Returns the cached instance for a path that was already loaded, so callers share one TileMap
     * per path. Any read or parse failure is printed and yields null, and nothing is stored in the
     * cache.
     */
    public static TileMap load(String path) {
        DataInputStream stream = null;
        try {
            TileMap cached = (TileMap) ResourceCache.get(path);
            if (cached != null) {
                return cached;
            }

            stream = ResourceCache.getInstance().open(path);
            TileMap map = new TileMap();
            // The file is read in a fixed order. First comes a layer-count byte, then per layer
            // the tile height, tile width, rows and columns as shorts, a length-prefixed tileset
            // name and a row-major grid of shorts. A boolean then says whether a mask of byte
            // tiles in the same layout follows.
            byte frameCount = stream.readByte();
            map.frames = new TileMapRenderer[frameCount];

            for (int i = 0; i < frameCount; i++) {
                map.frames[i] = new TileMapRenderer();
                TileMapRenderer frame = map.frames[i];
                frame.tileHeight = stream.readShort();
                frame.tileWidth = stream.readShort();
                frame.rows = stream.readShort();
                frame.columns = stream.readShort();
                // cellCount becomes tileWidth times columns and pixelCount becomes tileHeight
                // times rows. Each layer overwrites them, so the last layer decides them, or the
                // mask when one is present.
                map.cellCount = frame.tileWidth * frame.columns;
                map.pixelCount = frame.tileHeight * frame.rows;
                int nameLength = stream.readUnsignedByte();
                byte[] nameBytes = new byte[nameLength];
                stream.read(nameBytes, 0, nameLength);
                String tilesetName = new String(nameBytes, 0, nameLength);
                frame.tileset = ResourceCache.loadImage(tilesetName);
                frame.tileGrid = new short[frame.rows][frame.columns];

                for (int row = 0; row < frame.rows; ++row) {
                    for (int column = 0; column < frame.columns; ++column) {
                        frame.tileGrid[row][column] = stream.readShort();
                    }
                }

                frame.map = map;
            }

            if (stream.readBoolean()) {
                map.mask = new TileMapData();
                map.mask.tileHeight = stream.readShort();
                map.mask.tileWidth = stream.readShort();
                map.mask.rows = stream.readShort();
                map.mask.columns = stream.readShort();
                map.cellCount = map.mask.columns * map.mask.tileWidth;
                map.pixelCount = map.mask.rows * map.mask.tileHeight;
                map.mask.tiles = new byte[map.mask.rows][map.mask.columns];

                for (int row = 0; row < map.mask.rows; ++row) {
                    for (int column = 0; column < map.mask.columns; ++column) {
                        map.mask.tiles[row][column] = stream.readByte();
                    }
                }
            }

            ResourceCache.put(path, map);
            return map;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed on both the success and failure paths, and a failing close is
            // ignored.
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Layer 0 is always painted; any other layer is painted here only when setup left its wrapping
     * flag false.
     */
    public final void draw(Graphics graphics) {
        this.frames[0].paint(graphics);

        for (int i = 1; i < this.frames.length; i++) {
            if (!this.frames[i].wrapping) {
                this.frames[i].paint(graphics);
            }
        }

    }

    /**
     * While moving, each call shifts the map by the stored velocity. stop clears the flag but
     * keeps deltaX and deltaY.
     */
    public final void step() {
        if (this.moving) {
            this.shift(this.deltaX, this.deltaY);
        }
    }

    public final void setVelocity(int dX, int dY) {
        this.moving = true;
        this.deltaX = dX;
        this.deltaY = dY;
    }

    public final void stop(boolean immediate) {
        this.moving = false;
    }

    public final void shift(int byX, int byY) {
        this.moveTo(this.offsetX + byX, this.offsetY + byY);
    }

    /**
     * Uses the same scaling as setOffset, but moves each layer through scrollTo instead of
     * setViewport.
     */
    public final void moveTo(int x, int y) {
        this.offsetX = x;
        this.offsetY = y;

        for (int i = 0; i < this.frames.length; ++i) {
            this.frames[i].scrollTo(x * this.scales[i] / this.scales[this.frames.length - 1], y * this.scales[i] / this.scales[this.frames.length - 1]);
        }
    }

    public final int getPixelCount() {
        return this.pixelCount;
    }

    public final int getCellCount() {
        return this.cellCount;
    }

    public final boolean isLooping() {
        return this.looping;
    }

    public final int getDeltaX() {
        return this.deltaX;
    }

    final int getHeight() {
        return this.height;
    }

    final int getWidth() {
        return this.width;
    }

    final int getRows() {
        return this.rows;
    }

    final int getColumns() {
        return this.columns;
    }

    /**
     * Returns the sizing passed to setup, the number of extra tiles added to the buffer on each
     * axis.
     */
    final int getScrollMargin() {
        return this.scale;
    }

    final Graphics getContext() {
        return this.context;
    }

    final Image getImage() {
        return this.image;
    }

    /**
     * Removes this map from the cache first, then drops the layer grids and releases each
     * tileset. After this the instance must not be drawn or moved, because frames holds nulls and
     * scales is null.
     */
    public final void dispose() {
        ResourceCache.release(this);
        if (this.frames != null) {
            for (int i = 0; i < this.frames.length; i++) {
                TileMapRenderer frame = this.frames[i];
                if (frame.tileGrid != null) {
                    for (int row = 0; row < frame.rows; row++) {
                        frame.tileGrid[row] = null;
                    }

                    frame.tileGrid = null;
                }

                if (frame.tileset != null) {
                    // Each tileset is handed back through ResourceCache.release, since load
                    // obtained it from ResourceCache.loadImage.
                    ResourceCache.release(frame.tileset);
                    frame.tileset = null;
                }

                this.frames[i] = null;
            }
        }

        if (this.mask != null) {
            TileMapData maskData = this.mask;
            if (maskData.tiles != null) {
                for (int row = 0; row < maskData.rows; row++) {
                    maskData.tiles[row] = null;
                }

                maskData.tiles = null;
            }

            this.mask = null;
        }

        this.image = null;
        this.context = null;
        this.scales = null;
    }
}
