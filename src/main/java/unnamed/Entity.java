/*
 * Abstract base for named game objects with a position; subclasses paint themselves relative to a
 * scroll offset and free their resources in release.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Entity {
    public String name;

    public int posX;
    public int posY;

    public Entity(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    public abstract void paint(Graphics g, int offsetX, int offsetY);

    public abstract void release();
}
