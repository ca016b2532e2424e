package unnamed;

public final class Wanderer implements Behavior {

    private Sprite target;
    private int lastX;
    private int lastY;

    public Wanderer(Sprite npc) {
        target = npc;
    }

    public final boolean update(TileMap map) {
        if (target.path == null || target.pathIndex >= target.path.length) {
            if (target.path == null || target.pathIndex >= target.path.length) {
                lastX = GameUtils.randomInRange(0, map.mapWidth) * TileMap.tileSize;
                lastY = GameUtils.randomInRange(0, map.mapHeight) * TileMap.tileSize;
                target.setTile(lastX, lastY);
                return false;
            }
        }
        int targetCol = (target.path[target.pathIndex] & '\uffff') * TileMap.tileSize + (TileMap.tileSize >> 1);
        int targetRow = (target.path[target.pathIndex] >>> 16) * TileMap.tileSize + (TileMap.tileSize >> 1);
        int currentCol = target.tileX * TileMap.tileSize + (TileMap.tileSize >> 1);
        int currentRow = target.tileY * TileMap.tileSize + (TileMap.tileSize >> 1);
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
        if (!map.canMove(target, target.x / TileMap.tileSize, target.y / TileMap.tileSize, facing)) {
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
