package unnamed;

import javax.microedition.lcdui.Graphics;

public interface GameComponent {
    void init();

    void reset();

    void draw(Graphics g);

    void dispose();

    void keyPressed(int keycode);

    void keyReleased(int keycode);

    void pointerPressed(int x, int y);

    void pointerReleased(int x, int y);

    void handleEvent(Repaintable event);
}
