/*
 * Plain data holder whose public fields give a named image and its placement, read and written
 * directly by other code; the constructor only records the owning TileMap.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SpriteInfo {
	public String name;
	public Image image;
	public int frame;
	public int x;
	public int y;
	public int width;
	public int height;
	public int speed;
	public boolean visible;
	public byte stepX;
	public byte stepY;
	public int tickX;
	public int tickY;
	public boolean background;
	public TileMap owner;

	public SpriteInfo(TileMap owner) {
		this.owner = owner;
	}
}
