/*
 * Draws strings from bitmap glyph atlases. Each public method loads its atlas once into static
 * fields, splits the atlas width evenly across its character set to get the cell size, and hands
 * off to drawGlyphs. drawGlyphs clips to one cell per character and offsets the whole atlas so
 * only that glyph shows, then restores the caller's clip.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DigitRenderer {

    private static char[] symbolChars;
    private static Image[] symbolImages;
    private static char[] digitChars;
    private static Image digitImage;
    private static char[] largeDigitChars;
    private static Image largeDigitImage;

    public static void drawSymbolText(Graphics g, String text, int x, int y, int anchorH, int anchorV,
                                       int style) {
        // All three symbol styles load on the first call, so style must be 0, 1 or 2 from then on.
        if (symbolImages == null) {
            symbolChars = new char[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '*', '#', '/'};
            symbolImages = new Image[3];
            for (int i = 0; i < symbolImages.length; ++i) {
                symbolImages[i] = GameUtils.loadImage("/US" + i + ".png");
            }
        }
        int cellW = symbolImages[style].getWidth() / symbolChars.length;
        int cellH = symbolImages[style].getHeight();
        drawGlyphs(g, symbolImages[style], symbolChars, cellW, cellH, text, x, y, anchorH, anchorV);
    }

    public static void drawDigitsSmall(Graphics g, String text, int x, int y, int anchorH, int anchorV) {
        if (digitImage == null) {
            digitChars = new char[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
            digitImage = GameUtils.loadImage("/US4.png");
        }
        int cellW = digitImage.getWidth() / digitChars.length;
        int cellH = digitImage.getHeight();
        drawGlyphs(g, digitImage, digitChars, cellW, cellH, text, x, y, anchorH, anchorV);
    }

    public static void drawDigitsLarge(Graphics g, String text, int x, int y, int anchorH, int anchorV) {
        if (largeDigitImage == null) {
            largeDigitChars = new char[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
            largeDigitImage = GameUtils.loadImage("/US3.png");
        }
        int cellW = largeDigitImage.getWidth() / largeDigitChars.length;
        int cellH = largeDigitImage.getHeight();
        drawGlyphs(g, largeDigitImage, largeDigitChars, cellW, cellH, text, x, y, anchorH, anchorV);
    }

    private static void drawGlyphs(Graphics g, Image atlas, char[] charset, int cellW, int cellH,
                                    String text, int x, int y, int anchorH, int anchorV) {
        int prevClipX = g.getClipX();
        int prevClipY = g.getClipY();
        int prevClipW = g.getClipWidth();
        int prevClipH = g.getClipHeight();
        // Callers pass cellW as the width divided by the charset length, so cols equals that
        // length and every glyph sits in row 0.
        int cols = atlas.getWidth() / cellW;
        char[] chars = text.toCharArray();
        int clipYAdj = y;
        int offsetY = 0;
        // Values match MIDP Graphics: 1 is HCENTER and 8 is RIGHT, and any other value keeps x as
        // the left edge. Four 10-pixel cells centred at x=100 start at 80.
        switch (anchorH) {
            case 1:
                x -= chars.length * cellW / 2;
                break;
            case 8:
                x -= chars.length * cellW;
                break;
        }
        // 2 is VCENTER and 32 is BOTTOM; offsetY lifts both the clip and the drawn atlas so y
        // becomes the middle or bottom of the row.
        switch (anchorV) {
            case 2:
                offsetY = cellH >> 1;
                clipYAdj -= offsetY;
                break;
            case 32:
                offsetY = cellH;
                clipYAdj -= offsetY;
                break;
        }
        for (int i = 0; i < chars.length; ++i) {
            char ch = chars[i];
            boolean found = false;
            for (int j = 0; j < charset.length; ++j) {
                if (charset[j] == ch) {
                    found = true;
                    // The clip exposes one cell, and the atlas is drawn TOP|LEFT (20), shifted
                    // back by the glyph's column and row so that glyph lands inside the cell.
                    g.setClip(x + i * cellW, clipYAdj, cellW, cellH);
                    g.drawImage(atlas, x + i * cellW - (j % cols) * cellW,
                            y - (j / cols) * cellH - offsetY, 20);
                    break;
                }
            }
            // Characters outside the charset are drawn in yellow with the current font, clipped to
            // one cell width.
            if (!found) {
                g.setClip(x + i * cellW, clipYAdj, cellW, cellH);
                g.setColor(0xFFFF00);
                g.drawChar(ch, x + i * cellW, clipYAdj, 20);
            }
        }
        // Restoring the saved clip leaves the caller's clip as it was.
        g.setClip(prevClipX, prevClipY, prevClipW, prevClipH);
    }

}
