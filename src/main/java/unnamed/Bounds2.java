package unnamed;

/**
 * Holds left, top, right, bottom bounds (mutable).
 */
public final class Bounds2 {
	public int left;
	public int top;
	public int right;
	public int bottom;
}
