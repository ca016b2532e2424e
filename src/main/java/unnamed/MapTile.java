/*
 * Holds one map tile index, which is -1 until a constructor sets it.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MapTile {
    public int tileIndex = -1;

    public MapTile() {
    }

    public MapTile(Image image, int tileIndex) {
        this.tileIndex = tileIndex;
    }

}
