/*
 * Mutable rectangle whose contains counts points on the right and bottom edges, so Bounds(0, 0,
 * 10, 10) contains (10, 10).
 */
package unnamed;

/**
 * Holds left, top, width, height bounds (mutable).
 */
public final class Bounds {
	public int left;
	public int top;
	public int width;
	public int height;

	public Bounds() {
	}

	public Bounds(int x, int y, int width, int height) {
		this.left = x;
		this.top = y;
		this.width = width;
		this.height = height;
	}

	public boolean contains(int px, int py) {
		return px >= left && px <= left + width && py >= top && py <= top + height;
	}
}
