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
		return random.nextInt() >>> 1;
	}
	
	/**
	 * Random int below param iopos int
	 * @param iopos
	 * @return 0<=int<iopos
	 */
	public static int randomBelow(int iopos)
	{
		return Math.abs(random.nextInt() % iopos);
	}
	
	/**
	 * Random int in the open range (-iopos, iopos); the sign follows random.nextInt().
	 */
	public static int randomMod(int iopos){
		int ret = random.nextInt();
		
		ret %= iopos;
		
		return ret;
	}
	
	/**
	 * Random int in the range [iopos, limit].
	 * @param iopos lower bound.
	 * @param limit upper bound.
	 * @return next random int.
	 */
	public static int randomInRange(int iopos,int limit)
	{
		return nextPositiveInt()%(limit-iopos+1)+iopos;
	}

	
	//*************
	//* Strings
	//*************
	
	/**
	 * Split a string into array by a delimiter
	 */
	public static String[] split(String iopin, String gdelim) {
		int point2, opoint = 0;
		Vector vi = new Vector();
		String[] io = null;
		point2 = iopin.indexOf(gdelim);
        while (point2 < iopin.length() && point2 != -1)
        {
        	vi.addElement(iopin.substring(opoint, point2));
            opoint = point2 + gdelim.length();
            point2 = iopin.indexOf(gdelim, opoint);
        }
        vi.addElement(iopin.substring(opoint));
        
        io = new String[vi.size()];
        for (int x = 0; x < vi.size(); x++)
        	io[x] = (String)vi.elementAt(x);
        
        return io;
    }
	
	/**
	 * Breaks the text into lines no wider than w pixels.
	 */
	public static String[] wrapText(final Font font, final String z, final int w)
	{
		Vector Out = new Vector();
		StringBuffer s = new StringBuffer();
		for(int c = 0; c < z.length(); c++){
			char c1 = z.charAt(c);
			if((font.stringWidth(s.toString() + z.charAt(c))) > w) {
				Out.addElement(s.toString());
				s.delete(0, s.toString().length());
				s.append(c1);
			} else
				s.append(c1);
		}
		
		Out.addElement(s.toString());
		
        String[] sbr = new String[Out.size()];
        Out.copyInto(sbr);
        
        return sbr;
	}
	
	private static int[] adaptiveWidths = { 206, 206 };
	private static int adaptiveWidthIndex = 0;
	public static void setWrapWidths(AnimationPlayer amd, int id)
	{
		Cell[] dxcf = amd.getFrame(id).getCells(1, 2);
		for(int x = 0; x < adaptiveWidths.length; x++)
			adaptiveWidths[x] = dxcf[x].width;
		
		adaptiveWidthIndex = 0;
	}
	
	/**
	 * Breaks the text into lines, alternating between the two widths set by setWrapWidths.
	 */
	public static String[] wrapTextAdaptive(final Font font, final String z){
		Vector Out = new Vector();
		StringBuffer s = new StringBuffer();
		for(int c = 0; c < z.length(); c++){
			char c1 = z.charAt(c);
			if((font.stringWidth(s.toString() + z.charAt(c))) > adaptiveWidths[adaptiveWidthIndex]) {
				adaptiveWidthIndex++;
				if (adaptiveWidthIndex > 1) adaptiveWidthIndex = 0;
				Out.addElement(s.toString());
				s.delete(0, s.toString().length());
				s.append(c1);
			} else
				s.append(c1);
		}
		
		Out.addElement(s.toString());
		
		String[] sbr = new String[Out.size()];
        Out.copyInto(sbr);
        return sbr;
	}
	
	
	//*********** static loads
	public static Image loadImage(String name) {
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
        return null;
	}
	
	public static Image loadScaledImage(String s, int i)
	{
		if(GameConfig.usePng) return loadImage(s);
		
		if (s.endsWith(".png")) s = s.substring(0, s.indexOf(".png"));
        return PngLoader.loadImageIndexed(s, i);
	}
	
	
	//*************
	//* IO
	//*************
	
	//open resource
	public static DataInputStream openResourceStream(String file){
		InputStream stream = GameUtils.class.getResourceAsStream(file);
    	DataInputStream io = null;
    	io = new DataInputStream(stream);
    	return io;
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
		int zd = Math.abs((x0 + (w0 >> 1)) - (x1 + (w1 >> 1)));
		int zc = Math.abs((y0 + (h0 >> 1)) - (y1 + (h1 >> 1)));
		
		if(zd <= ((w0+w1)>>1) && zc <= ((h0+h1)>>1))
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
		int k = randomInRange(0, 100);
		return k < 1 ? true : false;
	}
	
	/******************
	 * Maths
	 *****************/
	
	// integer square root
	 public static final long isqrt(long num) {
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
		 return (random.nextInt() % 2 == 0) ? true : false;
	 }
	 
		public static void drawImageRegion(Graphics g, Image im, int cx, int xy, int xoffset, int yoffset, int width, int height, int mx, int my)
		{
			g.drawRegion(im, cx, xy, xoffset, yoffset, width, height, mx, 0);
		}
		
		public static void drawImageClipped(Graphics g, Image im, int cx, int xy, int xoffset, int yoffset, int width, int height, int mx)
		{
			final int px = g.getClipX();
			final int py = g.getClipY();
			final int pw = g.getClipWidth();
			final int ph = g.getClipHeight();
			g.clipRect(width, height, xoffset, yoffset);
			g.drawImage(im, width - cx, height - xy, 0);
			g.setClip(px, py, pw, ph);
		}
		
		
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
