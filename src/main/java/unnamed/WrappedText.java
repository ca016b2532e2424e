/*
 * Splits colour-coded text into lines that fit a width in the small font and draws them character
 * by character. wrap strips the colour codes and records each one in colorCodes at the index of
 * the visible character it precedes. It then breaks lines on width or on '|'. Every draw method
 * resets charIndex and walks all lines in order, so the shared index stays aligned with
 * colorCodes.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class WrappedText {
	private char[] colorCodes;
	
	/**
	 * Running index into colorCodes, counting visible characters across all lines.
	 */
	private int charIndex = 0;
	
	private Vector lines = new Vector();
	public int lineHeight;

	public WrappedText(String s, int w, int mode) {
		wrap(s, w, mode);
	}

	private void wrap(String s, int w, int mode) {
		int lineWidth = w;

		lines = null;
		lines = new Vector();
		lines.removeAllElements();

		boolean addDefaultColor = true;
		for (int m = 0; m < ColorPalette.colorCodes.length; m++)
			if (s.charAt(0) == ColorPalette.colorCodes[m]) {
				addDefaultColor = false;
				break;
			}

		if (addDefaultColor)
			s = new StringBuffer().append('D').append(s).toString();

		StringBuffer tmpS = new StringBuffer();
		for (int m = 0; m < s.length(); m++) {
			if (ColorPalette.indexOfCode(s.charAt(m)) == -1)
				tmpS.append(s.charAt(m));
		}
		String textSkipColors = tmpS.toString();
		colorCodes = new char[textSkipColors.length()];

		// remember the colour code that applies to each visible character
		int index = 0;
		// '|' is not counted, because it never reaches a line, e.g. "ab|c" gives indices a=0, b=1,
		// c=2. Slots without a code stay zero, and drawing then keeps the previous colour.
		for (int m = 0; m < s.length(); m++) {
			if (ColorPalette.indexOfCode(s.charAt(m)) != -1)
				colorCodes[index] = s.charAt(m);
			else if (s.charAt(m) != '|')
				index++;
		}

		StringBuffer lineBuf = new StringBuffer();
		for (int m = 0; m < textSkipColors.length(); m++) {

			// Measures the buffer before adding the character, so a line can exceed lineWidth - 25
			// by one character; with w = 200, characters are added while the line is at most 175
			// wide.
			if (GameState.smallFont.stringWidth(lineBuf.toString()) <= lineWidth - 25 && textSkipColors.charAt(m) != '|') {
				lineBuf.append(textSkipColors.charAt(m));
			} else {
				lines.addElement(lineBuf.toString());
				lineBuf.delete(0, lineBuf.toString().length());
				if (textSkipColors.charAt(m) != '|') {
					lineBuf.append(textSkipColors.charAt(m));
				}
				// In mode 2 only the first line is width-limited; later lines break only at '|'.
				if (mode == 2) {
					lineWidth = Integer.MAX_VALUE;
				}
			}

		}

		lines.addElement(lineBuf.toString());

		// Drops a trailing empty line, such as the one left when the text ends in '|'.
		if (((String) (lines.lastElement())).length() == 0)
			lines.removeElement(lines.lastElement());

		charIndex = 0;
		// Total block height, e.g. 3 lines at a 12-pixel font give 42; the extra 6 matches the top
		// offset used when drawing.
		lineHeight = lines.size() * GameState.smallFontHeight + 6;
		if (w == Integer.MAX_VALUE) {
			GameState.smallFont.stringWidth(lineBuf.toString());
		}
	}

	/**
	 * Draws every line indented 10 pixels from x, starting 6 pixels below y.
	 */
	public final void draw(Graphics g, int x, int y) {
		g.setColor(0xffffff);

		charIndex = 0;
		for (int i = 0; i < lines.size(); i++) {
			String l = ((String) (lines.elementAt(i)));

			int dx = x + 10;
			for (int j = 0; j < l.length(); j++) {
				char curc = l.charAt(j);
				if (ColorPalette.indexOfCode(colorCodes[charIndex]) != -1)
					g.setColor(ColorPalette.colors[ColorPalette.indexOfCode(colorCodes[charIndex])]);

				g.drawChar(curc, dx, y + 6 + i * GameState.smallFont.getHeight(), 0);
				dx += g.getFont().charWidth(curc);
				charIndex++;
			}

		}
	}

	/**
	 * Centres each line horizontally within w; colours follow the same codes as draw.
	 */
	public final void drawCentered(Graphics g, int x, int y, int w, int h) {
		g.setColor(0xffffff);

		charIndex = 0;
		for (int i = 0; i < lines.size(); i++) {
			String l = ((String) (lines.elementAt(i)));
			int dx = GameState.smallFont.stringWidth(l);
			dx = x + (w - GameState.smallFont.stringWidth(l)) / 2;
			for (int j = 0; j < l.length(); j++) {
				char curc = l.charAt(j);
				if (ColorPalette.indexOfCode(colorCodes[charIndex]) != -1)
					g.setColor(ColorPalette.colors[ColorPalette.indexOfCode(colorCodes[charIndex])]);

				g.drawChar(curc, dx, y + 6 + i * GameState.smallFont.getHeight(), 0);
				dx += g.getFont().charWidth(curc);
				charIndex++;
			}
		}
	}

	/**
	 * Draws only line lineNum at y + 2 from x, but walks every line so charIndex reaches that
	 * line's colour codes.
	 */
	public final void drawRow(Graphics g, int x, int y, int lineNum) {
		g.setColor(0xffffff);

		charIndex = 0;
		for (int i = 0; i < lines.size(); i++) {
			String l = ((String) (lines.elementAt(i)));

			int dx = x;
			for (int j = 0; j < l.length(); j++) {
				char curc = l.charAt(j);
				if (ColorPalette.indexOfCode(colorCodes[charIndex]) != -1)
					g.setColor(ColorPalette.colors[ColorPalette.indexOfCode(colorCodes[charIndex])]);

				// only the requested line is drawn; the others just advance the colour index
				if (i == lineNum)
					g.drawChar(curc, dx, y + 0 + 2 + 0 * GameState.smallFont.getHeight(), 0);
				dx += g.getFont().charWidth(curc);
				charIndex++;
			}

		}
	}

}
