package unnamed;

public final class PathFollower2 implements Behavior {

    private Sprite target;
    private int lastX;
    private int lastY;

    public PathFollower2(Sprite npc) {
        target = npc;
    }

    public final boolean update(MapScreen2 map) {
        if (target.path == null || target.pathIndex >= target.path.length) {
            if (target.path == null || target.pathIndex >= target.path.length) {
                lastX = GameUtils.randomInRange(0, map.mapWidth) * MapScreen2.tileSize;
                lastY = GameUtils.randomInRange(0, map.mapHeight) * MapScreen2.tileSize;
                target.setTile(lastX, lastY);
                return false;
            }
        }
        int targetCol = (target.path[target.pathIndex] & '\uffff') * MapScreen2.tileSize + (MapScreen2.tileSize >> 1);
        int targetRow = (target.path[target.pathIndex] >>> 16) * MapScreen2.tileSize + (MapScreen2.tileSize >> 1);
        int currentCol = target.tileX * MapScreen2.tileSize + (MapScreen2.tileSize >> 1);
        int currentRow = target.tileY * MapScreen2.tileSize + (MapScreen2.tileSize >> 1);
        int facing = -1;
        if (targetRow == currentRow && targetCol > currentCol) {
            facing = 3;
        } else if (targetRow == currentRow && targetCol < currentCol) {
            facing = 2;
        } else if (targetCol == currentCol && targetRow > currentRow) {
            facing = 0;
        } else if (targetCol == currentCol && targetRow < currentRow) {
            facing = 1;
        }
        if (!map.canMove(target, target.x / MapScreen2.tileSize, target.y / MapScreen2.tileSize, facing)) {
            target.onBlocked();
            return false;
        }
        if (facing != -1) {
            target.setDirection(facing);
        }
        target.dx = targetCol - currentCol;
        target.dy = targetRow - currentRow;
        ++target.pathIndex;
        return true;
    }

}
