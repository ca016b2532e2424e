/*
 * Static helpers for outlined text and framed panels. Each one except drawText leaves the Graphics
 * colour set to the last colour it used.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class UiDraw {
	// /////////////////////////////text and frames /////////////////////////////////////////////

	public static void drawText(Graphics g, String s, int x, int y, int anchor) {
		g.drawString(s, x, y, anchor);
	}

	/**
	 * Draws eight shadowColor copies around the position, then the text in color on top, giving a
	 * 1-pixel outline.
	 */
	public static void drawOutlinedText(Graphics g, String s, int x, int y, int anchor, int shadowColor, int color) {
		g.setColor(shadowColor);
		// outline by drawing the text shifted one pixel in every direction
		g.drawString(s, x - 1, y - 1, anchor);
		g.drawString(s, x, y - 1, anchor);
		g.drawString(s, x + 1, y - 1, anchor);
		g.drawString(s, x - 1, y, anchor);
		g.drawString(s, x + 1, y, anchor);
		g.drawString(s, x - 1, y + 1, anchor);
		g.drawString(s, x, y + 1, anchor);
		g.drawString(s, x + 1, y + 1, anchor);

		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}

	/**
	 * Fills a light rectangle, then a darker one inset by 2 pixels, leaving a 2-pixel border, e.g.
	 * w = 100 gives an inner fill 96 wide starting at x + 2.
	 */
	public static void drawFrame(Graphics g, int x, int y, int w, int h) {

		g.setColor(0xbae7fa);
		g.fillRect(x, y, w, h);
		g.setColor(0x488bd1);
		g.fillRect(x + 2, y + 2, w - 4, h - 4);
	}

	/**
	 * Same 2-pixel border as drawFrame but with rounded corners and caller-chosen colours.
	 */
	public static void drawRoundFrame(Graphics g, int x, int y, int w, int h, int frameColor, int fillColor) {
		g.setColor(frameColor);
		g.fillRoundRect(x, y, w, h, 5, 5);
		g.setColor(fillColor);
		g.fillRoundRect(x + 2, y + 2, w - 4, h - 4, 5, 5);
	}
}
