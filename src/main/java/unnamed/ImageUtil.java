/*
 * Returns a translucent copy of an image. The source is drawn over an opaque key-colour fill and
 * read back as ARGB pixels, and every pixel that still holds the key colour is made fully
 * transparent.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageUtil {
	public static final Image colorKeyToAlpha(Image source, int alpha) {
		if (source == null) {
			return null;
		}

		int width = source.getWidth();
		int height = source.getHeight();
		int[] pixels = new int[width * height];
		Image alphaImage = Image.createImage(width, height);
		// -65281 is 0xFFFF00FF. getRGB on the mutable image gives the filled pixels exactly this
		// value, so the equality test below finds them, and a source pixel of that same colour is
		// cleared too.
		int keyColor = -65281;
		Graphics g;
		(g = alphaImage.getGraphics()).setColor(keyColor);
		g.fillRect(0, 0, width, height);
		g.drawImage(source, 0, 0, 20);
		alphaImage.getRGB(pixels, 0, width, 0, 0, width, height);

		// key color becomes fully transparent, all other pixels get a fixed alpha of 96
		int alphaMask = 96 << 24 | 0xffffff;
		for (int j = 0; j < pixels.length; j++) {
			if (pixels[j] == keyColor) {
				pixels[j] = 0;
			} else {
				pixels[j] &= alphaMask;
			}
		}

		// With processAlpha set to true, the alpha bytes written above are kept in the new image.
		return Image.createRGBImage(pixels, width, height, true);
	}
}
