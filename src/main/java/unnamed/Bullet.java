package unnamed;

/**
 * A bullet or hit effect shot by the hero or a monster (kind -100). It carries the shooter's
 * stats (hero) and attack entry (currentEntry) and vanishes when its animation has played,
 * or once it has spawned its follow-up effect (spent).
 */
public final class Bullet extends Sprite {
    /** Per-tick slide of the hero while held (Fighter state 14). */
    public static int[] slideSteps = {4};
    public static int slideIndex;

    public int kind;
    public int element;
    /** 0 hits monsters, 1 hits the hero. */
    public int side;
    public boolean spent;
    public boolean destroyed;
    public Sprite owner;

    public Bullet(Sprite parent, PathFinder world, TileMap map) {
        super(-100, parent, world, map);
        this.owner = parent;
    }

    /**
     * Loads a new AnimationPlayer from "/" + anim on every call and makes the bullet visible at
     * once.
     */
    public final void setup(int x, int y, int kind, int element, int side, String anim) {
        this.setPosition(x, y);
        this.kind = kind;
        this.element = element;
        this.side = side;
        this.anim = new AnimationPlayer("/" + anim);
        this.visible = true;
    }

    public final void setAnimation(int seq, int facing) {
        this.anim.setSequence(seq);
        this.stateIndex = seq;
        this.facing = facing;
    }

    /**
     * Returns false only once destroyed. The tick that sets destroyed still returns true, and the
     * caller sees false on the next tick. Kind 299 ends only through spent, because its stopped
     * animation is not checked.
     */
    public final boolean advance(TileMap m) {
        if (this.destroyed) {
            return false;
        }
        // the essence orb (299) stays until it is picked up
        this.anim.advanceFrame(this.stateIndex, this.kind == 299 ? -1 : 1);
        if (this.spent || this.kind != 299 && this.anim.isStopped()) {
            this.destroyed = true;
            this.visible = false;
        }
        return true;
    }

    /**
     * Marks the bullet destroyed so a later advance returns false right away.
     */
    public final void release() {
        super.release();
        this.destroyed = true;
    }
}
