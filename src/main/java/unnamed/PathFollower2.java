package unnamed;

public final class PathFollower2 implements Behavior {

    private Actor target;
    private int lastX;
    private int lastY;

    public PathFollower2(Actor npc) {
        target = npc;
    }

    public final boolean update(Level map) {
        if (target.path == null || target.pathIndex >= target.path.length) {
            if (target.path == null || target.pathIndex >= target.path.length) {
                lastX = MathUtil.randomInRange(0, map.mapWidth) * Level.tileSize;
                lastY = MathUtil.randomInRange(0, map.mapHeight) * Level.tileSize;
                target.setTile(lastX, lastY);
                return false;
            }
        }
        int targetCol = (target.path[target.pathIndex] & '\uffff') * Level.tileSize + (Level.tileSize >> 1);
        int targetRow = (target.path[target.pathIndex] >>> 16) * Level.tileSize + (Level.tileSize >> 1);
        int currentCol = target.tileX * Level.tileSize + (Level.tileSize >> 1);
        int currentRow = target.tileY * Level.tileSize + (Level.tileSize >> 1);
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
        if (!map.canMove(target, target.x / Level.tileSize, target.y / Level.tileSize, facing)) {
            target.stop();
            return false;
        }
        if (facing != -1) {
            target.setDirection(facing);
        }
        target.offsetX = targetCol - currentCol;
        target.offsetY = targetRow - currentRow;
        ++target.pathIndex;
        return true;
    }

}
