package unnamed;

/**
 * Predefined RGB color palettes and their one-letter color codes.
 */
public abstract class ColorPalette {
	
	// Default color palette.
	public static final int[] colors = new int[]{16711579, 1309153, 16777215, 16711680, 65280, 16776960,	255};
	// Alternative color palette; differs only in the first color.
	public static final int[] altColors = new int[]{11007, 1309153, 16777215, 16711680, 65280, 16776960, 255};
	// Color codes corresponding to the palette.
	public static final char[] colorCodes = new char[]{'D', 'B', 'W', 'R', 'G', 'Y', 'L'};

	/**
	 * Returns the palette index for the given color code, or -1 if not found.
	 *
	 * @param code color code character
	 * @return color index or -1
	 */
	public static int indexOfCode(char code) {
		// Linear scan; the returned index is valid for both colors and altColors, which follow the
		// order of colorCodes.
		for (int i = 0; i < colorCodes.length; i++) {
			if (colorCodes[i] == code) {
				return i;
			}
		}
		// Callers must check for -1 before indexing a palette with the result.
		return -1;
	}
}
