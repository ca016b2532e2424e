/*
 * Builds the game screen on the first startApp and only re-shows it on later calls. The canvas
 * runs on its own thread with a GameMain as its screen. The static instance lets quitApp end the
 * MIDlet from anywhere.
 */
package cat.platform.j2me;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.GameMain;

public class MainLet extends MIDlet {
    public static MainLet instance;
    /**
     * Makes repeated quitApp calls return before notifying the platform a second time.
     */
    private static boolean quitting = false;
    public Display display;
    public GameCanvas canvas;

    public MainLet() {
        instance = this;
    }

    protected void startApp() {
        if (canvas == null) {
            display = Display.getDisplay(this);
            canvas = new GameCanvas();
            GameMain game = new GameMain();
            game.setCanvas(canvas);
            canvas.setScreen(game);
            display.setCurrent(canvas);
            new Thread(canvas).start();
        } else {
            display.setCurrent(canvas);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public static void quitApp() {
        if (quitting) {
            return;
        }
        quitting = true;
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
