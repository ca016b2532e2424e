/*
 * Shows a framed block of coloured text for a time span counted from construction. A subclass
 * calls setText, which removes the colour-code characters, records each code's colour and the
 * plain-text index where it starts, and wraps the rest into lines. draw then paints those lines
 * one character at a time, switching colour when a running index reaches a recorded position.
 * setText must run before draw, because draw reads lines[0] and colors[0].
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class MessageBox
{
    public long startTime = 0L;
    private String[] lines; // 每行字符串
    public int duration = 1400;
    public boolean visible = true;
    private int[] colors; // 颜色
    private int[] positions; // 颜色对应的字符索引

    public MessageBox()
    {
        startTime = System.currentTimeMillis();
    }

    public final void setDuration(int duration)
    {
        // -1 means no time limit, so Integer.MAX_VALUE milliseconds is stored instead.
        if (duration == -1)
        {
            this.duration = Integer.MAX_VALUE;
            return;
        }

        this.duration = duration;
    }

    public final void draw(Graphics graphics)
    {
        int stringWidth = GameState.smallFont.stringWidth(lines[0]);
        int startX;
        // Shift binds looser than minus, so a single line is centred as (screenWidth - width) >>
        // 1, e.g. (240 - 100) >> 1 = 70; several lines start at one eighth of the screen width.
        // The frame width comes from the first line only.
        int x = startX = lines.length == 1 ? GameState.screenWidth - GameState.smallFont.stringWidth(lines[0]) >> 1 : GameState.screenWidth >> 3;
        //文字居中
        int y = GameState.screenHeight - lines.length * GameState.smallFontHeight >> 1;
        int index = 0;
        UiDraw.drawRoundFrame(graphics, startX - 5, y - 5, stringWidth + 10, lines.length * GameState.smallFont.getHeight() + 10, 0, 1525075);
        graphics.setColor(colors[0]);

        for (int lineIndex = 0; lineIndex < lines.length; lineIndex++)
        {
            for (int charIndex = 0; charIndex < lines[lineIndex].length(); charIndex++)
            {
                // index counts characters across all lines, so colours line up only while the
                // wrapped lines keep every plain-text character in order.
                for (int posIndex = 0; posIndex < positions.length; posIndex++)
                {
                    if (index == positions[posIndex])
                    {
                        graphics.setColor(colors[posIndex]);
                        break;
                    }
                }

                char charAt = lines[lineIndex].charAt(charIndex);
                // Anchor 20 is Graphics.TOP | Graphics.LEFT.
                graphics.drawChar(charAt, x, y, 20);
                x += graphics.getFont().charWidth(charAt);
                ++index;
            }

            x = startX;
            y += GameState.smallFontHeight;
        }
    }

    protected final void setText(String text, int width)
    {
        String expanded = Hud.expandBrackets(null, text);
        int count = 0;

        for (int i = 0; i < expanded.length(); i++)
        {
            char charAt;

            if (ColorPalette.indexOfCode(charAt = expanded.charAt(i)) != -1)
            {
                count++;
            }
        }

        colors = new int[count];
        positions = new int[count];
        int colorIndex = 0;
        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < expanded.length(); i++)
        {
            char charAt;
            int idx;

            if ((idx = ColorPalette.indexOfCode(charAt = expanded.charAt(i))) != -1)
            {
                colors[colorIndex] = ColorPalette.colors[idx];
                // Subtracting colorIndex, the number of codes already seen, turns an index in the
                // coded text into an index in the plain text.
                positions[colorIndex] = i - colorIndex;
                colorIndex++;
            }
            else
            {
                buffer.append(charAt);
            }
        }

        lines = GameUtils.wrapText(GameState.smallFont, buffer.toString(), width);
        int needsPrefix = 1;

        // expanded must not be empty, since its first character is read here.
        for (int j = 0; j < ColorPalette.colorCodes.length; j++)
        {
            if (expanded.charAt(0) == ColorPalette.colorCodes[j])
            {
                needsPrefix = 0;
                break;
            }
        }

        if (needsPrefix != 0)
        {
            // If 'D' is one of the colour codes, this prefix gives the text a colour at position 0
            // in the pass below.
            expanded = new StringBuffer().append('D').append(expanded).toString();
        }

        if (GameConfig.debug)
        {
            System.out.println(expanded);
        }

        StringBuffer buffer1 = new StringBuffer();

        for (int j = 0; j < expanded.length(); j++)
        {
            int keep = 1;

            for (int k = 0; k < ColorPalette.colorCodes.length; k++)
            {
                if (expanded.charAt(j) == ColorPalette.colorCodes[k])
                {
                    keep = 0;
                    break;
                }
            }

            if (keep != 0)
            {
                buffer1.append(expanded.charAt(j));
            }
        }

        int colorCount = 0;

        for (int j = 0; j < expanded.length(); j++)
        {
            char charAt;

            if (ColorPalette.indexOfCode(charAt = expanded.charAt(j)) != -1)
            {
                colorCount++;
            }
        }

        // This second pass replaces the arrays built by the first pass; with codes at indexes 0
        // and 3 and plain characters everywhere else, positions come out as 0 and 2.
        colors = new int[colorCount];
        positions = new int[colorCount];
        int colorPos = 0;
        StringBuffer buffer2 = new StringBuffer();

        for (int j = 0; j < expanded.length(); j++)
        {
            char charAt;
            int idx;

            if ((idx = ColorPalette.indexOfCode(charAt = expanded.charAt(j))) != -1)
            {
                colors[colorPos] = ColorPalette.colors[idx];
                positions[colorPos] = j - colorPos;
                colorPos++;
            }
            else
            {
                buffer2.append(charAt);
            }
        }
    }
}
