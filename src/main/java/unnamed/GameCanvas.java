/*
 * Runs the game loop on its own thread and routes painting and input to the GameComponent given to
 * setScreen, which must be set before the canvas is shown or run starts. Each tick updates the
 * component, repaints synchronously and sleeps out the rest of GameConfig.frameDelay. When the
 * canvas is hidden it pauses the component and paints a prompt instead, until a key or touch
 * clears the pause. stop sets a static flag that ends the loop and quits the application.
 */
package unnamed;

import cat.platform.j2me.MainLet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas
        extends Canvas implements Repaintable, Runnable {
    private boolean paused;
    private GameComponent screen;
    private static long tickCount;
    /**
     * Static, so stop on any instance ends the loop of every running canvas.
     */
    private static boolean stopped;

    public GameCanvas() {
        this.setFullScreenMode(true);
    }

    protected final void hideNotify() {
        super.hideNotify();
        this.screen.pause();
        this.paused = true;
        GameState.resetKeys();
    }

    protected final void showNotify() {
        super.showNotify();
    }

    public final void paint(Graphics graphics) {
        if (this.paused) {
            // Paused screen: a black fill, then white text centred on screen; anchor 65 is
            // HCENTER|BASELINE.
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
            graphics.setColor(16777215);
            graphics.drawString("\u6309\u4efb\u610f\u952e\u7ee7\u7eed", GameState.screenWidth >> 1, GameState.screenHeight >> 1, 65);
            return;
        }
        this.screen.draw(graphics);
    }

    public final void setScreen(GameComponent gameComponent) {
        this.screen = gameComponent;
    }

    protected final void keyPressed(int keyCode) {
        // The key that ends a pause is still delivered to the component.
        if (this.paused) {
            this.paused = false;
        }
        this.screen.keyPressed(keyCode);
    }

    protected final void keyReleased(int keyCode) {
        if (this.paused) {
            this.paused = false;
            this.screen.keyPressed(keyCode);
            return;
        }
        this.screen.keyReleased(keyCode);
    }

    protected final void pointerReleased(int pointerX, int pointerY) {
        this.screen.pointerPressed(pointerX, pointerY);
    }

    protected final void pointerDragged(int pointerX, int pointerY) {
    }

    protected final void pointerPressed(int pointerX, int pointerY) {
        // A touch while paused only resets the component and clears the pause; it is not
        // forwarded.
        if (this.paused) {
            this.screen.reset();
            this.paused = false;
            return;
        }
        this.screen.pointerReleased(pointerX, pointerY);
    }

    public final void run() {
        System.currentTimeMillis();
        while (!GameCanvas.stopped) {
            GameCanvas.tickCount += 1000L;
            // Subtracting 1 ms makes elapsedTime one larger, so each sleep is one millisecond
            // shorter.
            long startTime = System.currentTimeMillis() - 1L;
            this.screen.update();
            this.repaint();
            this.serviceRepaints();
            long elapsedTime = System.currentTimeMillis() - startTime;
            // Example: with frameDelay 50, a 20 ms frame sleeps 30 ms; a frame of 50 ms or more
            // only yields.
            if (elapsedTime >= GameConfig.frameDelay) {
                Thread.yield();
            } else {
                try {
                    Thread.sleep(GameConfig.frameDelay - elapsedTime);
                }
                catch (InterruptedException interruptedException) {
                }
            }
            System.currentTimeMillis();
            System.currentTimeMillis();
        }
        // Reached only after stop sets the flag; the loop finishes its current tick first.
        MainLet.quitApp();
    }

    public final void stop() {
        GameCanvas.stopped = true;
    }

    static {
        tickCount = 0L;
        GameCanvas.stopped = false;
    }
}
