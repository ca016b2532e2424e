/*
 * Moves a sprite along its path one tile step per update. Whenever the sprite has no path left, it
 * picks a random tile to walk to. update returns true only when it has advanced a step.
 */
package unnamed;

public final class RoamBehavior implements Behavior {

    private Sprite walker;
    private int goalX;
    private int goalY;

    public RoamBehavior(Sprite npc) {
        walker = npc;
    }

    public final boolean update(TileMap map) {
        if (walker.path == null || walker.pathIndex >= walker.path.length) {
            goalX = GameUtils.randomInRange(0, map.mapWidth) * TileMap.tileSize;
            goalY = GameUtils.randomInRange(0, map.mapHeight) * TileMap.tileSize;
            walker.walkTo(goalX, goalY);
            return false;
        }
        // Each path entry packs the column in its low 16 bits and the row in its high 16. Entry
        // 0x00050003 with 16-pixel tiles targets the tile centre (56, 88).
        int targetX = (walker.path[walker.pathIndex] & 0xFFFF) * TileMap.tileSize + (TileMap.tileSize >> 1);
        int targetY = (walker.path[walker.pathIndex] >>> 16) * TileMap.tileSize + (TileMap.tileSize >> 1);
        int currentX = walker.tileX * TileMap.tileSize + (TileMap.tileSize >> 1);
        int currentY = walker.tileY * TileMap.tileSize + (TileMap.tileSize >> 1);
        // Direction codes: 3 is right, 2 left, 0 down and 1 up. A diagonal or same-tile step keeps
        // -1.
        int dir = -1;
        if (targetY == currentY && targetX > currentX) {
            dir = 3;
        } else if (targetY == currentY && targetX < currentX) {
            dir = 2;
        } else if (targetX == currentX && targetY > currentY) {
            dir = 0;
        } else if (targetX == currentX && targetY < currentY) {
            dir = 1;
        }
        if (!map.canMove(walker, walker.x / TileMap.tileSize, walker.y / TileMap.tileSize, dir)) {
            walker.onBlocked();
            return false;
        }
        if (dir != -1) {
            walker.setDirection(dir);
        }
        walker.dx = targetX - currentX;
        walker.dy = targetY - currentY;
        ++walker.pathIndex;
        return true;
    }

}
