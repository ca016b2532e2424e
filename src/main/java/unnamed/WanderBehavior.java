/*
 * Gives its sprite random tile steps that stay near the spot it stood on when made: each update
 * picks one of four directions and skips the step if the sprite is already range pixels or more
 * that way. A blocked step leaves the sprite still.
 */
package unnamed;

public final class WanderBehavior implements Behavior {
    private int startX;
    private int startY;
    private Sprite owner;
    private int range;
    
    public WanderBehavior(final Sprite sprite) {
        this.range = 32;
        this.owner = sprite;
        this.startX = sprite.x;
        this.startY = sprite.y;
    }
    
    @Override
    public final boolean update(final TileMap level) {
        // wander in a random direction while staying within range of the start point
        switch (GameUtils.nextPositiveInt() % 4) {
            case 0: {
                if (this.owner.y - this.startY < this.range) {
                    this.owner.moveDown(level, true);
                    break;
                }
                break;
            }
            case 1: {
                if (this.startY - this.owner.y < this.range) {
                    this.owner.moveUp(level, true);
                    break;
                }
                break;
            }
            case 2: {
                if (this.startX - this.owner.x < this.range) {
                    this.owner.moveLeft(level, true);
                    break;
                }
                break;
            }
            case 3: {
                if (this.owner.x - this.startX < this.range) {
                    this.owner.moveRight(level, true);
                    break;
                }
                break;
            }
        }
        return true;
    }
}
