package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A Widget that renders an {@link AnimationPlayer} animation.
 * Supports position, auto-dispose when animation stops, and reloading.
 */
public class AnimatedSprite extends Widget {

    /** The underlying animation player. */
    public AnimationPlayer anim;
    /** Current animation frame index (see {@link AnimationPlayer#advanceFrame(int, int)}). */
    public int animFrame;
    /** Animation resource path (set by {@link #load}). */
    public String animPath;
    /** Layer passed to the AnimationPlayer with each frame, {@code -1} unless given to the constructor. */
    protected int layer = -1;

    /**
     * Constructs an empty sprite.
     */
    public AnimatedSprite() {
    }

    /**
     * Constructs and immediately loads the given animation.
     *
     * @param resourcePath path to the animation resource
     * @param frameIndex   initial frame index
     * @param layer        rendering layer passed to AnimationPlayer
     */
    public AnimatedSprite(String resourcePath, int frameIndex, int layer) {
        this.layer = layer;
        load(resourcePath, frameIndex);
    }

    /**
     * (Re)loads the animation from the given resource path.
     *
     * @param resourcePath path to the animation resources
     * @param frameIndex   initial frame index
     */
    public final void load(String resourcePath, int frameIndex) {
        this.animPath = "/" + resourcePath;
        this.animFrame = frameIndex;
        if (this.anim != null) {
            this.update();
        }
        this.anim = new AnimationPlayer("/" + resourcePath);
        this.anim.advanceFrame(frameIndex, layer);
    }

    @Override
    public void draw(Graphics g, int viewTop, int viewLeft) {
        if (this.visible) {
            this.anim.advanceFrame(this.animFrame, this.layer);
            if (this.anim.isStopped()) {
                this.update();
                this.visible = false;
            } else {
                this.anim.paint(g,
                    this.x + (this.width >> 1) - viewTop,
                    this.getBaseY() - viewLeft);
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
    public final boolean hitTest(int left, int top, int right, int bottom) {
        return super.hitTest(left, top, right, bottom);
    }

    /** Reloads the animation from {@link #animPath}, disposing any existing animation first. */
    public void reloadAnim() {
        if (this.anim != null) {
            this.update();
        }
        this.anim = new AnimationPlayer(this.animPath);
    }
}
