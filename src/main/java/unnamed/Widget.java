/*
 * Base for drawable screen items with a box, padding and a visible flag; subclasses supply draw
 * and update.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Widget {

    public int index = -1;
    public int x;
    public int y;
    public int width;
    public int height;
    public int padding;
    public boolean visible = true;

    public int getBaseY() {
        return y + height + padding;
    }

    public void setPosition(int cx, int cy) {
        x = cx;
        y = cy;
    }

    public abstract void draw(Graphics g, int ox, int oy);

    public abstract void update();

    /**
     * True when the box overlaps the view rectangle, with 20 extra pixels of slack on the left.
     */
    public boolean hitTest(int vx, int vy, int vw, int vh) {
        if (x + width < vx - 20 || x > vx + vw || y + height < vy || y > vy + vh) {
            return false;
        }
        return true;
    }

}
