package unnamed;

/**
 * Path-following behaviour.
 *
 * Each tick the sprite either follows an existing path built by PathFinder.findPath()
 * (moving one tile-width in the dx/dy direction), or rebuilds the path when it
 * has none, reaches its end, or the anchor's pathDone flag is set.
 *
 * Path re-build logic: queries three probe points near the anchor (left of anchor,
 * right of anchor, at anchor) and keeps whichever returns the shortest path.
 */
public final class PathFollower implements Behavior
{
    private Sprite owner;
    private Sprite anchor;
    private PathFinder pathFinder;

    public PathFollower(Sprite sprite)
    {
        super();
        this.owner        = sprite;
        // The anchor and pathfinder are captured once here. Later changes to the sprite's player
        // or world are not seen.
        this.anchor       = sprite.player;
        this.pathFinder   = sprite.world;
    }

    /**
     * @return true if a movement step was taken, false if the path was
     *         rebuilt or the move was blocked
     */
    public final boolean update(TileMap map)
    {
        if (anchor.pathDone || owner.path == null || owner.pathIndex >= owner.path.length)
        {
            // ── Rebuild path ──────────────────────────────────────────────
            // try three probe positions: left of anchor, right of anchor, at anchor
            int ax = anchor.x / TileMap.tileSize;
            int ay = anchor.y / TileMap.tileSize;

            int      count = 0;
            // At most three probes succeed. An unused slot stays null.
            int[][]  paths = new int[4][];

            int[] p;
            // Probes are tried left, right, then at the anchor. The strict < below keeps the
            // earlier path on a tie.
            if (map.isFree(owner,  ax - 1, ay))
                if ((p = pathFinder.findPath(owner, anchor.x - TileMap.tileSize, anchor.y)) != null)
                    paths[count++] = p;

            if (map.isFree(owner,  ax + 1, ay))
                if ((p = pathFinder.findPath(owner, anchor.x + TileMap.tileSize, anchor.y)) != null)
                    paths[count++] = p;

            if (map.isFree(owner,  ax, ay))
                if ((p = pathFinder.findPath(owner, anchor.x, anchor.y)) != null)
                    paths[count++] = p;

            // pick the shortest path
            int[] best = paths[0];
            for (int k = 1; k < count; k++)
                best = paths[k].length < best.length ? paths[k] : best;

            owner.path      = best;
            owner.pathIndex = 0;
            return false;   // path was just rebuilt — no movement this tick
        }

        // ── Follow path ───────────────────────────────────────────────────
        // path[pathIndex]: low 16 = col, high 16 = row
        int targetCol = owner.path[owner.pathIndex] & 0xFFFF;
        int targetRow = owner.path[owner.pathIndex] >>> 16;

        // These are tile centres. With tileSize 16, column 5 gives 80 + 8 = 88.
        int targetPX = targetCol * TileMap.tileSize + (TileMap.tileSize >> 1);
        int targetPY = targetRow * TileMap.tileSize + (TileMap.tileSize >> 1);
        int ownPX    = owner.tileX * TileMap.tileSize + (TileMap.tileSize >> 1);
        int ownPY    = owner.tileY * TileMap.tileSize + (TileMap.tileSize >> 1);

        // face into the direction of motion if aligned to one axis
        if      (targetPY == ownPY && targetPX > ownPX) owner.setDirection(3);
        else if (targetPY == ownPY && targetPX < ownPX) owner.setDirection(2);
        else if (ownPX == targetPX && targetPY > ownPY) owner.setDirection(0);
        else if (ownPX == targetPX && targetPY < ownPY) owner.setDirection(1);

        // advance position (in map coordinates)

        if (map.isFree(owner, targetCol, targetRow))
        {
            // The move is the difference between tile centres, so one column right gives dx =
            // tileSize.
            owner.dx  = targetPX - ownPX;
            owner.dy  = targetPY - ownPY;
            owner.pathIndex++;
            return true;
        }
        else
        {
            // pathIndex does not advance, so the same step is retried next tick.
            owner.onBlocked();
        }

        return false;
    }
}
