/*
 * Steers the owning sprite vertically toward a point four pixels above or below its target, chosen
 * by the target's direction, then sizes the owner's hitbox from that gap and picks a facing
 * animation.
 */
package unnamed;

/**
 * Chase behavior.
 *
 */
public final class ChaseBehavior implements Behavior{

    private Sprite owner;

    private Sprite target;

    public ChaseBehavior(Sprite sprite)
    {
        this.owner = sprite;
        target = sprite.player;
    }

    public final boolean update(final TileMap level){
        if(target.direction == 0)
        {
            owner.dy = target.y-4 - owner.y;
        }
        else
        {
            owner.dy = target.y+4 - owner.y;
        }
        
        // The gap is scaled by 8, so a dy of -3 gives (3<<4)/2 = 24 and a 24 by 24 hitbox; gaps of
        // zero keep the 8 by 6 minimum.
        int dist = (Math.abs(owner.dy)<<4)/2;
        owner.setHitbox(dist > 8 ? dist : 8, dist > 6 ? dist : 6);
        
        // Vertical movement is checked first, so it sets the animation even when dx is also
        // nonzero.
        if(owner.dy > 0)
        {
            owner.setAnimIndex(3);
        }
        else if(owner.dy < 0)
        {
            owner.setAnimIndex(2);
        }
        else if(owner.dx > 0)
        {
            owner.setAnimIndex(0);
        }
        else if(owner.dx < 0)
        {
            owner.setAnimIndex(1);
        }
        else
        {
            return false;
        }
        return true;
    }

}
