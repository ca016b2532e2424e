package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Base of the room map (TileMap): loads the map's named images and lets
 * subclasses drop what they hold when the map's resources are unloaded.
 */
public abstract class TileMapBase {

    /** Frees the loaded resources; subclasses release their own first. */
    public void unloadResources() {
    }

    /** Loads the image a map entry names ("/" + label), with its palette code, like the tile sheets. */
    protected final Image loadTileImage(String label, byte code) {
        // The label must not start with "/", or the path gets "//"; the code is passed through
        // unchanged.
        return GameUtils.loadScaledImage("/" + label, code);
    }
}
