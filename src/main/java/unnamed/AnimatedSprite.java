package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A Widget that renders an {@link AnimationPlayer} animation.
 * Supports position, auto-dispose when animation stops, and reloading.
 */
public class AnimatedSprite extends Widget {

    /** The underlying animation player. */
    public AnimationPlayer anim;
    /** Animation sequence played (see {@link AnimationPlayer#advanceFrame(int, int)}). */
    public int sequence;
    /** Animation resource path (set by {@link #load}). */
    public String animPath;
    /** Loop count passed to the AnimationPlayer with each frame, {@code -1} unless given to the constructor. */
    protected int loops = -1;

    /**
     * Constructs an empty sprite.
     */
    public AnimatedSprite() {
    }

    /**
     * Constructs and immediately loads the given animation.
     *
     * @param resourcePath path to the animation resource
     * @param sequence     animation sequence to play
     * @param loops        loop count passed to AnimationPlayer
     */
    public AnimatedSprite(String resourcePath, int sequence, int loops) {
        this.loops = loops;
        load(resourcePath, sequence);
    }

    /**
     * (Re)loads the animation from the given resource path.
     *
     * @param resourcePath path to the animation resources
     * @param sequence     animation sequence to play
     */
    public final void load(String resourcePath, int sequence) {
        // The slash is added here, so reloadAnim must use animPath as it is and not add a second
        // one.
        this.animPath = "/" + resourcePath;
        this.sequence = sequence;
        // Releases any existing player before the new one replaces it, so a reload does not keep
        // the old one alive.
        if (this.anim != null) {
            this.update();
        }
        this.anim = new AnimationPlayer("/" + resourcePath);
        // The first frame is advanced at once with the current loops. This is why the constructor
        // sets loops before calling load.
        this.anim.advanceFrame(sequence, loops);
    }

    @Override
    public void draw(Graphics g, int camX, int camY) {
        if (this.visible) {
            this.anim.advanceFrame(this.sequence, this.loops);
            // Once stopped, the player is released and the sprite is hidden. Showing it again
            // needs load or reloadAnim first, because anim is null after update.
            if (this.anim.isStopped()) {
                this.update();
                this.visible = false;
            } else {
                // Draws at the horizontal centre and the bottom edge, in screen coordinates. For
                // example, x=100, width=40 and camX=30 give 90.
                this.anim.paint(g,
                    this.x + (this.width >> 1) - camX,
                    this.getBaseY() - camY);
            }
        }
    }

    /** Returns the sprite's vertical bottom including padding. */
    public final int getBaseY() {
        return this.y + this.height + this.padding;
    }

    /**
     * Disposes the underlying animation, freeing its resources.
     * Called automatically when the animation stops.
     */
    public void update() {
        if (this.anim != null) {
            this.anim.release();
            this.anim = null;
        }
    }

    /** Delegates to the widget's hit test. */
    public final boolean hitTest(int x, int y, int width, int height) {
        return super.hitTest(x, y, width, height);
    }

    /** Reloads the animation from {@link #animPath}, disposing any existing animation first. */
    public void reloadAnim() {
        if (this.anim != null) {
            this.update();
        }
        // Unlike load, this does not advance a frame. The sequence and loops take effect on the
        // next draw.
        this.anim = new AnimationPlayer(this.animPath);
    }
}
