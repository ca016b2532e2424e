package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A role on a map: the hero (Fighter), monsters (Enemy), bullets (Bullet), effects (FlyingSprite),
 * drops (Pickup), chests (TreasureChest) and the plain roles a map file places.
 * Sprites of a map are linked in its SpriteList through nextSprite/prevSprite.
 */
public class Sprite extends Widget {

    /** Parent: the hero for monsters, bullets and drops; the leader after follow(). */
    public Sprite player;
    public PathFinder world;
    public TileMap level;
    public Sprite nextSprite;
    public Sprite prevSprite;

    public int state;
    /** 0 = left, 1 = right (drawn mirrored). */
    public int facing;
    /** 0 = down, 1 = up, 2 = left, 3 = right. */
    public int direction;
    public Hero hero;
    public AnimationPlayer anim;
    public AttackEntry currentEntry;
    public AttackEntry[][] frames;
    public boolean targetable = true;
    public boolean alreadyHit;

    /** Pixels still to walk for the current tile step. */
    public int dx;
    public int dy;
    /** Path steps, each packed col | row << 16. */
    public int[] path;
    public int pathIndex;
    public int tileX;
    public int tileY;
    /** Set for one tick when this sprite has finished a tile step (its followers then rebuild their paths). */
    public boolean pathDone;

    public int depth;
    public int mode;
    public int stateIndex;
    public int category;
    public int radius;
    public boolean hasEffects;
    /** Set for one tick when this sprite has arrived on a tile (area events may fire). */
    public boolean triggerable;
    public int groundY;
    public int alive = 1;
    public String resourcePath;

    /**
     * Per-frame walking distance by [type or form][sequence][0][frame], read by Enemy and Fighter on
     * the first tick of each frame. All distances are 0.
     */
    public static int[][][][] frameMoves = new int[13][48][1][32];

    private Behavior behavior;
    private PathMover mover;
    private static AnimationPlayer emote;
    private int walkSpeed = 4;

    /**
     * kind becomes index. Indices of -50 and below are left out of talking, talk hints and isFree
     * blocking.
     */
    public Sprite(int kind, Sprite parent, PathFinder world, TileMap map) {
        this.index = kind;
        this.player = parent;
        this.world = world;
        this.level = map;
        this.targetable = true;
        this.visible = true;
    }

    public Sprite() {
    }

    public void draw(Graphics g, int camX, int camY) {
        if (!this.visible || this.anim == null) {
            return;
        }
        if (this.facing == 1) {
            this.anim.paintMirrored(g, this.x - camX, this.y - camY);
        } else {
            this.anim.paint(g, this.x - camX, this.y - camY);
        }
    }

    /**
     * Here update only frees the animation; reloadSprites() rebuilds it from resourcePath.
     */
    public void update() {
        this.release();
    }

    public void release() {
        if (this.anim != null) {
            this.anim.release();
            this.anim = null;
        }
    }

    /**
     * Reloads only when the animation has been freed, and only for roles that have a resourcePath.
     */
    public void reloadSprites() {
        if (this.anim == null && this.resourcePath != null) {
            this.anim = new AnimationPlayer("/" + this.resourcePath);
        }
    }

    public void setPosition(int cx, int cy) {
        super.setPosition(cx, cy);
        // With no tile size, tileX and tileY keep their old values instead of dividing by zero.
        if (TileMap.tileSize > 0) {
            this.tileX = cx / TileMap.tileSize;
            this.tileY = cy / TileMap.tileSize;
        }
    }

    /**
     * Only left and right change facing. Up and down keep the last horizontal facing used for
     * mirroring.
     */
    public void setDirection(int d) {
        this.direction = d;
        if (d == 2) {
            this.facing = 0;
        } else if (d == 3) {
            this.facing = 1;
        }
    }

    public int getDirection() {
        return this.direction;
    }

    /**
     * Modes 3 and 4 need a leader in player; without one the role gets no behaviour. Every call
     * builds a new behaviour object, so any state of the old one is lost.
     */
    public void setMode(int m) {
        this.mode = m;
        switch (m) {
            case 1:
                this.behavior = new WanderBehavior(this);
                break;
            case 2:
                this.behavior = new RoamBehavior(this);
                break;
            case 3:
                this.behavior = this.player == null ? null : new ChaseBehavior(this);
                break;
            case 4:
                this.behavior = this.player == null ? null : new PathFollower(this);
                break;
            default:
                this.behavior = null;
        }
    }

    /**
     * Re-applying the mode rebuilds chase and follow behaviours around the new leader.
     */
    public void follow(Sprite leader) {
        this.player = leader;
        this.setMode(this.mode);
    }

    public void bindMap(TileMap m) {
        this.level = m;
    }

    public void stopWalking() {
        this.path = null;
        this.pathIndex = 0;
        this.dx = 0;
        this.dy = 0;
    }

    public boolean isSolid(TileMap m) {
        return this.visible;
    }

    public void moveUp(TileMap m, boolean ai) {
        this.walk(m, 1, ai);
    }

    public void moveDown(TileMap m, boolean ai) {
        this.walk(m, 0, ai);
    }

    public void moveLeft(TileMap m, boolean ai) {
        this.walk(m, 2, ai);
    }

    public void moveRight(TileMap m, boolean ai) {
        this.walk(m, 3, ai);
    }

    /** One tile step; a player's step turns the role even when the way is blocked. */
    private void walk(TileMap m, int dir, boolean ai) {
        int tx = this.tileX + (dir == 2 ? -1 : dir == 3 ? 1 : 0);
        int ty = this.tileY + (dir == 1 ? -1 : dir == 0 ? 1 : 0);
        // The step needs both the edge check from the current tile and a free target tile (inside
        // the grid, no solid role there, collision 0).
        boolean open = m.canMove(this, this.tileX, this.tileY, dir) && m.isFree(this, tx, ty);
        if (!ai || open) {
            this.setDirection(dir);
        }
        // This only sets the pending distance; advance() walks it. Example: with 16 px tiles, a
        // step right gives dx = 16.
        if (open) {
            this.dx = (tx - this.tileX) * TileMap.tileSize;
            this.dy = (ty - this.tileY) * TileMap.tileSize;
        }
    }

    public void moveUp(TileMap m, int d, boolean clip) {
        this.moveY(m, -d, clip);
    }

    public void moveDown(TileMap m, int d, boolean clip) {
        this.moveY(m, d, clip);
    }

    public void moveLeft(TileMap m, int d, boolean clip) {
        this.moveX(m, -d, clip);
    }

    public void moveRight(TileMap m, int d, boolean clip) {
        this.moveX(m, d, clip);
    }

    /** Moves by d pixels along x; with clip the move stops at unwalkable tiles. Stays inside the map. */
    public void moveX(TileMap m, int d, boolean clip) {
        int nx = this.x + d;
        // Clip tests only the tile under the new point, not the role's extent. isWalkable also
        // rejects row 0 and column 0.
        if (clip && !m.isWalkable(nx / TileMap.tileSize, this.y / TileMap.tileSize)) {
            return;
        }
        // x is kept within 0..pixelWidth-1. moveY applies no such bound.
        if (nx < 0) {
            nx = 0;
        } else if (nx > m.pixelWidth - 1) {
            nx = m.pixelWidth - 1;
        }
        this.setPosition(nx, this.y);
    }

    /** Moves by d pixels along y; with clip the move stops at unwalkable tiles. */
    public void moveY(TileMap m, int d, boolean clip) {
        int ny = this.y + d;
        if (clip && !m.isWalkable(this.x / TileMap.tileSize, ny / TileMap.tileSize)) {
            return;
        }
        this.setPosition(this.x, ny);
    }

    public void onBlocked() {
        this.path = null;
        this.dx = 0;
        this.dy = 0;
    }

    public void walkTo(int px, int py) {
        // Replaces any current path and restarts at its first step. A null result leaves advance()
        // to the behaviour.
        this.path = this.world.findPath(this, px, py);
        this.pathIndex = 0;
    }

    public void moveBy(int bx, int by) {
        this.dx += bx;
        this.dy += by;
    }

    public void setFrame(int n) {
        if (this.anim != null) {
            this.anim.setSequence(n);
        }
    }

    public void setAnimIndex(int s) {
        this.state = s;
        if (this.anim != null) {
            this.anim.setSequence(s);
        }
    }

    /** Collision half-extents; the half width is kept as radius. */
    public void setHitbox(int w, int h) {
        this.radius = w;
    }

    /**
     * Square test with strict bounds: a distance of exactly r on either axis counts as not near.
     */
    public boolean isNear(Sprite o, int r) {
        return Math.abs(o.x - this.x) < r && Math.abs(o.y - this.y) < r;
    }

    /** True when o stands on the tile this role faces. */
    public boolean faces(Sprite o) {
        // Both roles' tiles come from pixel positions divided by the tile size.
        int tx = this.x / TileMap.tileSize;
        int ty = this.y / TileMap.tileSize;
        switch (this.direction) {
            case 0:
                ++ty;
                break;
            case 1:
                --ty;
                break;
            case 2:
                --tx;
                break;
            case 3:
                ++tx;
                break;
        }
        return o.x / TileMap.tileSize == tx && o.y / TileMap.tileSize == ty;
    }

    /**
     * Inclusive bounds, unlike isNear.
     */
    public boolean isWithin(Sprite t, int rx, int ry) {
        return Math.abs(t.x - this.x) <= rx && Math.abs(t.y - this.y) <= ry;
    }

    public boolean collides(Sprite o, int myKind, int oKind) {
        // Roles whose animation is unloaded never collide.
        if (this.anim == null || o.anim == null) {
            return false;
        }
        return AnimationPlayer.collides(this.anim.currentFrame().cells, this.x, this.y, myKind,
                o.anim.currentFrame().cells, o.x, o.y, oKind, this.facing, o.facing);
    }

    public void onHit(int dir, int power, Sprite attacker) {
    }

    /** Per-tick movement: runs the path or the behaviour, walks the pending tile step, animates. */
    public boolean advance(TileMap m) {
        // Both flags last one tick: they are cleared here and set only when a tile step finishes
        // below.
        this.pathDone = false;
        this.triggerable = false;
        if (this.dx == 0 && this.dy == 0) {
            // A new path step or behaviour decision is taken only once the previous tile step is
            // done. In modes 2 and 4 the path is left to the behaviour.
            if (this.path != null && this.pathIndex < this.path.length && this.mode != 2 && this.mode != 4) {
                if (this.mover == null) {
                    this.mover = new PathMover(this);
                }
                this.mover.update(m);
            } else if (this.behavior != null) {
                this.behavior.update(m);
            }
        }
        // Each axis is clamped to walkSpeed and clipped at unwalkable tiles. With a target 10 px
        // right and 2 px up, the role moves 4 px right and 2 px up.
        if (this.state == 1 && this.index == -50 && this.player != null && !this.isWithin(this.player, 45, 15)) {
            // a monster walking (Enemy.updateAi state 1) closes in on its target up to where its AI stops it
            int sx = this.player.x - this.x;
            int sy = this.player.y - this.y;
            this.setDirection(sx < 0 ? 2 : 3);
            this.moveX(m, sx > this.walkSpeed ? this.walkSpeed : sx < -this.walkSpeed ? -this.walkSpeed : sx, true);
            this.moveY(m, sy > this.walkSpeed ? this.walkSpeed : sy < -this.walkSpeed ? -this.walkSpeed : sy, true);
        }
        if (this.dx != 0 || this.dy != 0) {
            // Clamped to walkSpeed: dx 16 at speed 4 takes four ticks, and a remainder of 6 goes 4
            // then 2.
            int sx = this.dx > this.walkSpeed ? this.walkSpeed : this.dx < -this.walkSpeed ? -this.walkSpeed : this.dx;
            int sy = this.dy > this.walkSpeed ? this.walkSpeed : this.dy < -this.walkSpeed ? -this.walkSpeed : this.dy;
            this.dx -= sx;
            this.dy -= sy;
            this.setPosition(this.x + sx, this.y + sy);
            if (this.state == 0) {
                this.state = 1;
            }
            // The step is finished, so this role's followers and area events see the one-tick
            // flags.
            if (this.dx == 0 && this.dy == 0) {
                this.pathDone = true;
                this.triggerable = true;
            }
        } else if (this.state == 1 && this.index != -50) {
            this.state = 0;
        }
        // Only standing (0) and walking (1) are advanced here.
        if (this.anim != null && this.state < 2) {
            this.anim.advanceFrame(this.state, -1);
        }
        return true;
    }

    public void step() {
    }

    public void tick() {
    }

    public boolean canAct() {
        return false;
    }

    public void onFirePressed() {
    }

    public void startAttack(int i) {
    }

    public boolean canInteract() {
        return this.state < 2;
    }

    public boolean isBusy() {
        // State 17 does not count as busy, although it is above 1.
        return this.state > 1 && this.state != 17;
    }

    public boolean isDead() {
        // Dead only below 0 HP; exactly 0 does not count as dead here.
        return this.hero != null && this.hero.curHp < 0;
    }

    /** Interacts with the visible role in front; false when there is none (the hero then attacks). */
    public boolean interactAhead(TileMap m) {
        for (Sprite s = m.spriteList.head; s != null; s = s.nextSprite) {
            // Only visible roles with an index above -50 can be talked to. The first match in list
            // order wins.
            if (s != this && s.visible && s.index > -50 && this.faces(s)) {
                s.interact();
                return true;
            }
        }
        return false;
    }

    public void interact() {
    }

    /** Draws the talk hint over this role (the role the hero faces); monsters, bullets, effects and drops have none. */
    public void drawTalkHint(Graphics g) {
        if (this.index <= -50) {
            return;
        }
        // One hint animation is shared by all roles and loaded on first use.
        if (emote == null) {
            emote = new AnimationPlayer("/" + GameConfig.roleEmoPath);
        }
        emote.advanceFrame(0, -1);
        // Drawn two tiles above the role's position.
        emote.paint(g, this.x - this.level.cameraX, this.y - this.level.cameraY - (TileMap.tileSize << 1));
    }

    public void pause() {
    }

    public void resume() {
    }

    public void refreshWeapon() {
    }

    public void setAnimation(int seq, int facing) {
        if (this.anim != null) {
            this.anim.setSequence(seq);
        }
        this.facing = facing;
    }
}
