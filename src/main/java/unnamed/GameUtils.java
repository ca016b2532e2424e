/*
 * Static helpers shared across the game: random numbers drawn from one shared Random, string
 * splitting and pixel-width line wrapping, image loading that takes either the PNG or the
 * PngLoader route based on GameConfig, resource streams, rectangle and point tests, an integer
 * square root and clipped image drawing. The two wrap widths start at 206 until setWrapWidths
 * copies them from an animation frame. wrapTextAdaptive keeps its width index between calls, so
 * each call continues the alternation where the last one stopped, until setWrapWidths resets it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * General utilities class.
 */
public final class GameUtils
{
	/** Shared random generator. */
	public static Random random = new Random();
	
	/**
	 * Get positive random int.
	 * @return int positive.
	 */
	public static int nextPositiveInt()
	{
		// The unsigned shift clears the sign bit, so the result lies in [0, 2^31-1] even when
		// nextInt is negative.
		return random.nextInt() >>> 1;
	}
	
	/**
	 * Random int below bound
	 * @param bound
	 * @return 0<=int<bound
	 */
	public static int randomBelow(int bound)
	{
		// The remainder lies in (-bound, bound), and abs folds it into [0, bound); a bound of 0
		// throws ArithmeticException.
		return Math.abs(random.nextInt() % bound);
	}
	
	/**
	 * Random int in the open range (-bound, bound); the sign follows random.nextInt().
	 */
	public static int randomMod(int bound){
		int ret = random.nextInt();
		
		ret %= bound;
		
		return ret;
	}
	
	/**
	 * Random int in the range [low, limit].
	 * @param low lower bound.
	 * @param limit upper bound.
	 * @return next random int.
	 */
	public static int randomInRange(int low,int limit)
	{
		// Example: low 3 and limit 5 give a modulus of 3, so the non-negative value maps to 0..2
		// and then to 3..5.
		return nextPositiveInt()%(limit-low+1)+low;
	}

	
	//*************
	//* Strings
	//*************
	
	/**
	 * Split a string into array by a delimiter
	 */
	public static String[] split(String text, String delim) {
		int end, start = 0;
		Vector parts = new Vector();
		String[] result = null;
		// When the delimiter never occurs, the loop is skipped and the whole text becomes the
		// single element.
		end = text.indexOf(delim);
        while (end < text.length() && end != -1)
        {
        	parts.addElement(text.substring(start, end));
            start = end + delim.length();
            end = text.indexOf(delim, start);
        }
        // The tail after the last match is always added, so "a,b," split on "," gives "a", "b" and
        // "".
        parts.addElement(text.substring(start));
        
        result = new String[parts.size()];
        for (int x = 0; x < parts.size(); x++)
        	result[x] = (String)parts.elementAt(x);
        
        return result;
    }
	
	/**
	 * Breaks the text into lines no wider than w pixels.
	 */
	public static String[] wrapText(final Font font, final String text, final int width)
	{
		Vector lines = new Vector();
		StringBuffer s = new StringBuffer();
		for(int c = 0; c < text.length(); c++){
			char c1 = text.charAt(c);
			// Each character is measured together with the current line; if it would overflow, the
			// line is flushed and the character starts the next one, so breaks fall between
			// characters rather than at spaces.
			if((font.stringWidth(s.toString() + text.charAt(c))) > width) {
				lines.addElement(s.toString());
				s.delete(0, s.toString().length());
				s.append(c1);
			} else
				s.append(c1);
		}
		
		// The last partial line is always added, so empty text yields one empty line.
		lines.addElement(s.toString());
		
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        
        return result;
	}
	
	private static int[] adaptiveWidths = { 206, 206 };
	private static int adaptiveWidthIndex = 0;
	public static void setWrapWidths(AnimationPlayer anim, int id)
	{
		// The first two cells returned for the frame supply the two wrap widths, and the index
		// reset makes the next adaptive wrap start with the first width.
		Cell[] cells = anim.getFrame(id).getCells(1, 2);
		for(int x = 0; x < adaptiveWidths.length; x++)
			adaptiveWidths[x] = cells[x].width;
		
		adaptiveWidthIndex = 0;
	}
	
	/**
	 * Breaks the text into lines, alternating between the two widths set by setWrapWidths.
	 */
	public static String[] wrapTextAdaptive(final Font font, final String text){
		Vector lines = new Vector();
		StringBuffer s = new StringBuffer();
		for(int c = 0; c < text.length(); c++){
			char c1 = text.charAt(c);
			if((font.stringWidth(s.toString() + text.charAt(c))) > adaptiveWidths[adaptiveWidthIndex]) {
				// Each break switches to the other width, so with widths 180 and 206 the lines
				// alternate 180, 206, 180.
				adaptiveWidthIndex++;
				if (adaptiveWidthIndex > 1) adaptiveWidthIndex = 0;
				lines.addElement(s.toString());
				s.delete(0, s.toString().length());
				s.append(c1);
			} else
				s.append(c1);
		}
		
		lines.addElement(s.toString());
		
		String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
	}
	
	
	//*********** static loads
	public static Image loadImage(String name) {
		// With PNG configured, a bare name gets the extension and goes through Image.createImage;
		// otherwise names without .png go to PngLoader.
		if(GameConfig.usePng && !name.endsWith(".png"))
		{
			name += ".png";
		}
		
		if (name.endsWith(".png")) {
			try {
                return Image.createImage(name);
            } catch (IOException ex) {
            	if(GameConfig.debug) System.out.println("error loading[png] "+name);
            }
		}else
			return PngLoader.loadImage(name);
        // Reached only when createImage throws, so the caller gets null.
        return null;
	}
	
	public static Image loadScaledImage(String s, int i)
	{
		if(GameConfig.usePng) return loadImage(s);
		
		// The PngLoader route takes the name without its .png suffix, with i passed on unchanged.
		if (s.endsWith(".png")) s = s.substring(0, s.indexOf(".png"));
        return PngLoader.loadImageIndexed(s, i);
	}
	
	
	//*************
	//* IO
	//*************
	
	//open resource
	public static DataInputStream openResourceStream(String file){
		InputStream stream = GameUtils.class.getResourceAsStream(file);
    	return new DataInputStream(stream);
	}
	
	
	//********************
	//* Geometry
	//********************
	
	/**
	 * Collision test: using 2d rects
	 * @return true if collides
	 */
	public static boolean rectsOverlap(int x0, int y0, int w0, int h0, int x1, int y1, int w1, int h1)
    {	
		// Compares the distance between centres with half the summed sizes. Rects at x 0 and 10,
		// both 10 wide, have centres 5 and 15, so dx is 10 <= 10, and touching edges count as an
		// overlap.
		int dx = Math.abs((x0 + (w0 >> 1)) - (x1 + (w1 >> 1)));
		int dy = Math.abs((y0 + (h0 >> 1)) - (y1 + (h1 >> 1)));
		
		if(dx <= ((w0+w1)>>1) && dy <= ((h0+h1)>>1))
		{
			return true;
		}
		
        return false;
    }
	
	/**
	 * Distance Test
	 */
	public static boolean isFarFromRect(int x0, int y0, int w0, int h0, int x1, int y1)
    {    
		// True only when x0 is in [w0, w0+60) and y0 is in [h0, h0+60); with w0 = h0 = 100, the
		// point (120, 130) gives true and (170, 130) gives false.
		if(x0 >= w0 && y0 >= h0){
			int zd, zc;
			zd = w0 + 60;
			zc = h0 + 60;
			if((zd >= w0 && zd <= x0) ||
			   (zc >= h0 && zc <= y0))
				{
					return false;
	        	}
	        	
	             return true;
	        }
	        
	        return false;
    }
	/**
	 * Chance: true when a roll in [0, 100] comes out below 1.
	 */
	public static boolean chanceOnePercent(final int amount, int limit){
		// The roll lies in [0, 100] and only 0 passes, a chance of 1 in 101.
		int k = randomInRange(0, 100);
		return k < 1 ? true : false;
	}
	
	/******************
	 * Maths
	 *****************/
	
	// integer square root
	 public static final long isqrt(long num) {
		 // Bit-by-bit square root: px starts at the highest power of four a signed long holds and
		 // falls by a factor of four per pass, fixing one result bit each time. A num of 10 gives
		 // 3, and a negative num gives 0.
		 final long F13 = 0x4000000000000000L;
		 long res = 0;
		 
      for (long px = F13; px > 0; px >>= 2) {
      	if (num >= (res + px)) {
      		num -= (res + px);
      		res = (res >> 1) + px;
          } else {
          	res >>= 1;
          }
      }
     return res;
	 }
	 
	 public static boolean coinFlip() {
		 // nextInt % 2 is 0 for even values of either sign, so the result is true about half the
		 // time.
		 return (random.nextInt() % 2 == 0) ? true : false;
	 }
	 
		public static void drawImageRegion(Graphics g, Image im, int srcX, int srcY, int w, int h, int transform, int x, int y, int unused)
		{
			// Anchor 0 places the region's top-left corner at (x, y).
			g.drawRegion(im, srcX, srcY, w, h, transform, x, y, 0);
		}
		
		public static void drawImageClipped(Graphics g, Image im, int srcX, int srcY, int w, int h, int x, int y, int unused)
		{
			// Saves the clip, narrows it to the destination box and restores it afterwards, so
			// only the w by h part of the image at (srcX, srcY) shows at (x, y).
			final int px = g.getClipX();
			final int py = g.getClipY();
			final int pw = g.getClipWidth();
			final int ph = g.getClipHeight();
			g.clipRect(x, y, w, h);
			g.drawImage(im, x - srcX, y - srcY, 0);
			g.setClip(px, py, pw, ph);
		}
		
		
		/**
		 * All four edges are inclusive, and c must hold at least four values.
		 */
		public static boolean isPointInBounds(Point p, int[] c)
	    {
	        // c[0] = x1, c[1] = y1, c[2] = x2, c[3] = y2
	        if(p.x >= c[0] && p.x <= c[2] &&
	                p.y >= c[1] && p.y <= c[3])
	        {
	            return true;
	        }
	        return false;
	     }
}
