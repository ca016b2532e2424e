/*
 * Draws one string as a widget sized by the chosen system font, with an underline when it can be
 * selected and an outline when it holds focus. clipWidth and clipHeight are set only in setFont,
 * so setFont must run before painting for them to match the text.
 */
package com.tencent.mbox;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextItem extends Widget {
  private String text;
  private int style;
  private int size;
  private int textColor;

  public TextItem(String text, int row, int elementIndex, boolean selectable, int linkIndex) {
    super((byte)0, row, elementIndex, selectable, linkIndex);
    this.text = text;
  }

  public final void setFont(int color, int style, int size) {
    this.textColor = color;
    this.style = style;
    this.size = size;
    Font font = Font.getFont(Font.FACE_SYSTEM, this.style, this.size);
    this.clipWidth = font.stringWidth(this.text);
    this.clipHeight = font.getHeight();
  }

  private void applyColorAndFont(Graphics g) {
    // 0xff000000 keeps the current graphics color. Small plain keeps the font already on g.
    if (textColor != 0xff000000) {
      g.setColor(textColor);
    }
    if ((size != Font.SIZE_SMALL)
        || (style != Font.STYLE_PLAIN)) {
      g.setFont(Font.getFont(Font.FACE_SYSTEM, style, size));
    }
  }

  public final void paint(Graphics g) {
    if (text == null || text.length() == 0) {
      return;
    }
    drawX = x;
    drawY = y + pageTop;
   
    if (selectable) {
      // Only the widget whose linkIndex equals the canvas's static focusIndex is painted as
      // focused.
      if (linkIndex == HomeCanvas.focusIndex) {
        // Currently selected
        g.setColor(colorLight);
        g.drawLine(drawX, drawY + clipHeight, drawX
            + clipWidth, drawY + clipHeight);

        // Draw focus outline
        applyColorAndFont(g);
        // Applying the font before this color means a custom text color is overridden here while
        // the font still applies. Two copies offset one pixel up-left and down-right form the
        // outline under the main text.
        g.setColor(0x5e4300);
	g.drawString(text, drawX - 1, drawY - 1, 20);
	g.drawString(text, drawX + 1, drawY + 1, 20);

        g.setColor(colorLight);
        // Calling this after colorLight lets a set text color replace it.
        applyColorAndFont(g);
	g.drawString(text, drawX, drawY, 20);
      } else {
        // Not selected
        g.setColor(colorMid);
        g.drawLine(drawX, drawY + clipHeight, drawX
            + clipWidth, drawY + clipHeight);
        g.setColor(colorMid);
        applyColorAndFont(g);
	g.drawString(text, drawX, drawY, 20);
      }
    } else {
      g.setColor(colorDark);
      applyColorAndFont(g);
      // Anchor 20 is Graphics.TOP | Graphics.LEFT, so x and y mark the text's top-left corner.
      g.drawString(text, drawX, drawY, 20);
    }
  }
}
