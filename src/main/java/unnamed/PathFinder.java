package unnamed;

/**
 * A* path finder over the walkable tiles of the current map (PathNode is its node).
 * Paths are returned as the steps after the start tile, each packed col | row << 16.
 */
public final class PathFinder {
    /** Target tile of the running search, read by PathNode for its heuristic. */
    public static int targetX;
    public static int targetY;

    private MapManager manager;

    public PathFinder(MapManager manager) {
        this.manager = manager;
    }

    /**
     * @return the tile steps from the sprite's tile to the tile holding pixel (px, py),
     *         an empty array when it already stands there, or null when no way leads there
     */
    public final int[] findPath(Sprite sprite, int px, int py) {
        TileMap map = this.manager.map;
        int size = TileMap.tileSize;
        // Target and start are tile coordinates, the pixel divided by the tile size; with a tile
        // size of 16, pixel 40 is tile 2.
        targetX = px / size;
        targetY = py / size;
        int startX = sprite.x / size;
        int startY = sprite.y / size;
        if (startX == targetX && startY == targetY) {
            return new int[0];
        }
        // A target tile that is not free for this sprite returns null before any search.
        if (!map.isFree(sprite, targetX, targetY)) {
            return null;
        }
        // Indexed [row][col], sized from the collision map's rows and columns.
        boolean[][] closed = new boolean[map.collisionMap.length][map.collisionMap[0].length];
        PathNode open = new PathNode(startX, startY, null);
        PathNode found = null;
        while (open != null) {
            PathNode node = open;
            open = open.next;
            // A tile can sit in the open list more than once; only its first, lowest-cost pop is
            // expanded.
            if (closed[node.y][node.x]) {
                continue;
            }
            closed[node.y][node.x] = true;
            if (node.x == targetX && node.y == targetY) {
                found = node;
                break;
            }
            for (int d = 0; d < 4; ++d) {
                // d picks the neighbour: 0 is row+1, 1 is row-1, 2 is col-1, 3 is col+1.
                int nx = node.x + (d == 2 ? -1 : d == 3 ? 1 : 0);
                int ny = node.y + (d == 1 ? -1 : d == 0 ? 1 : 0);
                if (!map.isFree(sprite, nx, ny) || closed[ny][nx]) {
                    continue;
                }
                PathNode child = new PathNode(nx, ny, node);
                // keep the open list ordered by cost
                if (open == null || child.cost < open.cost) {
                    child.next = open;
                    open = child;
                } else {
                    PathNode at = open;
                    // Using <= puts a new node after others of equal cost, so ties pop in the
                    // order they were added.
                    while (at.next != null && at.next.cost <= child.cost) {
                        at = at.next;
                    }
                    child.next = at.next;
                    at.next = child;
                }
            }
        }
        if (found == null) {
            return null;
        }
        int length = 0;
        // The start node is the only one with no parent, so it is not counted as a step.
        for (PathNode n = found; n.parent != null; n = n.parent) {
            ++length;
        }
        int[] steps = new int[length];
        for (PathNode n = found; n.parent != null; n = n.parent) {
            // The walk goes from target to start, so the array is filled from the end; col 3, row
            // 5 packs to 3 | 5 << 16 = 327683.
            steps[--length] = n.x | n.y << 16;
        }
        return steps;
    }
}
