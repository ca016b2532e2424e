package unnamed;

/**
 * Node used by the A* pathfinder.
 */
public final class PathNode {

	private int depth;     // g
	private int heuristic; // h
	public PathNode parent;

	public int x;
	public int y;

	public int cost; // f

	public PathNode next;

	/**
	 * f = g + h. Here g is the parent's depth plus one and h is the Manhattan distance to
	 * PathFinder's target, which must be set first. E.g. g 3 and h 3+1 give 7.
	 */
	public PathNode(int x, int y, PathNode parent) {
		this.x = x;
		this.y = y;
		this.parent = parent;
		// Manhattan distance to the target
		this.heuristic = ((PathFinder.targetY) > y ? (PathFinder.targetY) - y : y - (PathFinder.targetY))
			+ ((PathFinder.targetX) > x ? (PathFinder.targetX) - x : x - (PathFinder.targetX));
		if (parent != null) {
			this.depth = parent.depth + 1;
		} else {
			this.depth = 0;
		}

		this.cost = this.depth + this.heuristic;
	}

	/**
	 * Leaves every field at its Java default.
	 */
	public PathNode() {
	}
}
