/*
 * Wraps a string into lines limited by pixel width and draws one page of them per paint call. Mode
 * 0 shows a static page at scrollOffset, mode 1 auto-scrolls one line every 25 ticks, and mode 2
 * types the text out one character every two ticks. setText must run before paint because it sets
 * the font and the lines; it also resets the mode to 0. paint itself advances tick, the offset and
 * the typing position, so the speed depends on how often paint is called. One shared instance is
 * reached through getInstance.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * ScrollingText
 * a class contain some code to display text on the screen
 * either scroll up, or typedout text
 * will paint using the paint() method
 *
 */
public final class ScrollingText {

    private static ScrollingText instance;

    private int mode;

      // 0 = scrolltext, 1 = autoscrolltext, 2 = typedtext

    private int tick;

    private String[] lines;

    /** Maximum width of a line in pixels. */
    private int maxWidth;

    /** The height of the text area. */
    private int areaHeight;

    /** Maximum number of lines shown at once. */
    public int linesPerPage;

    public int lineCount;

    public int scrollOffset;

    private int typingLine;

    private int typingChar;

    private Font font;

    private boolean finished;

    private ScrollingText() {
        // The constructor records itself as the shared instance, so the first getInstance call
        // creates the object and later calls return it.
        instance = this;
    }

    public static ScrollingText getInstance() {
        if (instance == null) {
            return new ScrollingText();
        } else {
            return instance;
        }
    }

    public final void scroll(int amount) {
        scrollOffset += amount;
        // Typing restarts at the first line of the new page.
        typingLine = scrollOffset;
    }

    public final void setText(String text, Font f, int lineWidth, int height, int spaceBetweenLines) {
        font = f;
        mode = 0;
        finished = false;
        scrollOffset = 0;
        typingLine = 0;
        typingChar = 0;

        // The height is raised to at least one font line, so linesPerPage is never 0.
        if(height < font.getHeight()) this.areaHeight = font.getHeight();
        else this.areaHeight = height;
        
        //cann't be less than one wide character.
        if(lineWidth < font.charWidth('\u54c8')) this.maxWidth = font.charWidth('\u54c8');
        else this.maxWidth = lineWidth;
        
        // Only whole lines count: a 50-pixel area with a 16-pixel font holds 3.
        linesPerPage = this.areaHeight/font.getHeight();
        
        //create vector and fill
        if (text == null) {
            this.lines = new String[0];
        } else {
        	int i = 0, width = 0;

        	Vector wrapped = new Vector();
        	
        	// i is the position in the text still to be split and width is the pixels used so far;
        	// each break cuts the consumed prefix off text and restarts both at 0.
        	while (text.length() > i){
        		switch (text.charAt(i)){
        			case '\n':
        				// A newline ends the line and is dropped from the text.
        				wrapped.addElement(text.substring(0, i));
        				text = text.substring(i+1);
        				width = 0;
        				i = 0;
        				break;
        			case '\t':
        				// A tab is replaced in place by seven spaces; i does not move, so the
        				// spaces are then measured like any other character.
        				StringBuffer buf = new StringBuffer(text);
        				buf.deleteCharAt(i);
        				buf.insert(i, "       ");
        				text = buf.toString();
        				break;
        			default:
        				// An overflow breaks before the current character, which is not consumed
        				// and is measured again at the start of the next line.
        				if(width + font.charWidth(text.charAt(i)) > maxWidth) {
        					wrapped.addElement(text.substring(0, i));
        					text = text.substring(i);
        					width = i = 0;
        				}else{
        					width += font.charWidth(text.charAt(i++));
        				}
        				break;
        		}
        	}
        	
        	// The remainder is always added, so text ending in a newline yields a trailing empty
        	// line.
        	wrapped.addElement(text);
        	
        	String[] result = new String[wrapped.size()];
            wrapped.copyInto(result);
            
            this.lines = result;
        }
        
        if (lines != null) this.lineCount = lines.length;
        
        this.tick = 0;
    }

    public final void paint(final Graphics g, final int x, final int y, final int color, final int anchor) {
        int o;
        g.setColor(color);
        g.setFont(font);
        switch (mode) {
            case 0: {
                // Draws at most linesPerPage lines starting at scrollOffset, each one font height
                // below the previous.
                for (o = scrollOffset; (o - scrollOffset) < linesPerPage && o < lines.length; o++)
                    g.drawString(lines[o], x, y + font.getHeight() * (o - scrollOffset), anchor);
                return;
            }

            case 1: {
                tick++;
                if(!finished) {
                    for (o = scrollOffset; (o - scrollOffset) < linesPerPage && o < lines.length; o++)
                        g.drawString(lines[o], x, y + font.getHeight() * (o - scrollOffset), anchor);

                    // Every 25th tick moves the view down one line until the last page shows;
                    // reaching that page resets tick, so the 40-tick hold counts from that point.
                    if(tick%25 == 0)
                        if (scrollOffset < lines.length - linesPerPage) {
                            scrollOffset++;
                            if(scrollOffset == lines.length - linesPerPage)
                            {
                                tick = 0;
                            }
                        }

                    // Finishes once the last page has shown for 40 ticks; text that fits on one
                    // page finishes at tick 40. Once finished, this mode draws nothing.
                    if(scrollOffset >= lines.length - linesPerPage)
                    {
                        if(tick == 40)
                        {
                            finished = true;
                        }
                    }
                }
                return;
            }

            case 2: {
                tick++;
                if(!finished) {
                    for (o = scrollOffset; (o - scrollOffset) < linesPerPage && o < lines.length; o++) {
                        // Lines above typingLine are drawn whole, and the typing line only up to
                        // typingChar.
                        if(o < typingLine)
                        {
                            g.drawString(lines[o], x, y + font.getHeight() * (o - scrollOffset), anchor);
                        }
                        if(o == typingLine)
                        {
                            g.drawSubstring(lines[o], 0, typingChar, x, y + font.getHeight() * (o - scrollOffset), anchor);
                            if(typingChar != lines[o].length())
                            {
                                // One character appears every second tick; completing a line moves
                                // typing to the next line and resets tick.
                                if(tick%2 == 0)
                                {
                                    typingChar++;
                                    if(typingChar == lines[o].length())
                                    {
                                        if(typingLine - scrollOffset < linesPerPage)
                                        {
                                            typingLine++;
                                            typingChar = 0;
                                            tick = 0;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // When the page is full, after a 10-tick pause the view jumps by a whole page
                    // and typing continues on its first line; once the offset passes the last
                    // line, the text finishes.
                    if(typingLine - scrollOffset == linesPerPage)
                    {
                        if(tick == 10)
                        {
                            this.scroll(this.linesPerPage);
                            if(scrollOffset >= lineCount)
                            {
                                finished = true;
                            }
                            return;
                        }
                    }

                    // With every line typed, the text finishes 10 ticks later.
                    if(typingLine == lineCount)
                    {
                        if(tick == 10)
                        {
                            finished = true;
                            return;
                        }
                    }
                }
                return;
            }
        }
    }
}
