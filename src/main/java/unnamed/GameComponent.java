/*
 * Contract for a component that receives pause, reset, draw, update, key and pointer calls, plus a
 * Repaintable canvas.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface GameComponent {
    void pause();

    void reset();

    void draw(Graphics g);

    void update();

    void keyPressed(int keycode);

    void keyReleased(int keycode);

    void pointerPressed(int x, int y);

    void pointerReleased(int x, int y);

    void setCanvas(Repaintable canvas);
}
