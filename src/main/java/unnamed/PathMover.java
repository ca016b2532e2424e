/*
 * Steps a sprite along its tile path, one entry per call. Each call turns the sprite toward the
 * next tile and checks with the map that the tile is free. It then sets the sprite's displacement
 * to that tile's centre and advances pathIndex. It returns false when there is no path, the path
 * is finished or the tile is blocked.
 */
package unnamed;

public final class PathMover implements Behavior {
	private Sprite walker;

	public PathMover(Sprite spr) {
		this.walker = spr;
	}

	public final boolean update(TileMap map) {
		if (walker.path == null || walker.pathIndex >= walker.path.length) return false;
		// path entries pack the tile x in the low 16 bits and the tile y in the high 16 bits
		int pwx = (walker.path[walker.pathIndex] & 0xFFFF) * TileMap.tileSize + (TileMap.tileSize >> 1);
		// Example: entry 0x00050003 is tile (3, 5); with a tile size of 16 the target centre is
		// (56, 88).
		int pwy = (walker.path[walker.pathIndex] >>> 16) * TileMap.tileSize + (TileMap.tileSize >> 1);

		int ptx = walker.path[walker.pathIndex] & 0xFFFF;
		int pty = walker.path[walker.pathIndex] >>> 16;

		// Only horizontal moves change the facing; a purely vertical step keeps the current
		// direction.
		if (ptx > walker.tileX)
			walker.setDirection(3);
		else if (ptx < walker.tileX)
			walker.setDirection(2);

		if (!map.isFree(walker, ptx, pty)) {
			walker.onBlocked();
			return false;
		}

		walker.dx = pwx - walker.x;
		walker.dy = pwy - walker.y;

		// Zeroes the axis whose tile does not change, so a step along one axis leaves the other
		// coordinate alone even when the sprite is off the tile centre.
		if (pty == walker.tileY) walker.dy = 0;
		if (ptx == walker.tileX) walker.dx = 0;

		walker.pathIndex++;
		return true;
	}
}
