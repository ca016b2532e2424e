package unnamed;

/**
 * Holds left, top, right, bottom bounds (mutable).
 */
public final class Bounds2 {
	public int left;
	public int top;
	public int right;
	public int bottom;

	public Bounds2() {
	}

	/** left, top hold the position; right, bottom hold the width and height. */
	public Bounds2(int x, int y, int width, int height) {
		this.left = x;
		this.top = y;
		this.right = width;
		this.bottom = height;
	}

	public boolean contains(int px, int py) {
		return px >= left && px <= left + right && py >= top && py <= top + bottom;
	}
}
