/*
 * Horizontal bar widget: init sizes it from the screen and the inset, and paint fills it and
 * centres optional text. Highlight colours are used when it is the focused link.
 */
package com.tencent.mbox;

import javax.microedition.lcdui.Graphics;

/** A &lt;partline&gt;: a horizontal bar across the page, inset by space, with optional text. */
public final class RuleElement extends Widget {
  private String text;
  private int space;
  private int height;
  private int barColor;

  public RuleElement(int row, int elementIndex, boolean clickable, int linkIndex) {
    super((byte)8, row, elementIndex, clickable, linkIndex);
  }

  public final void init(String text, int space, int height, int color) {
    this.text = text;
    this.space = space;
    // A height of 0 or less becomes 1, so the bar is at least one pixel tall.
    this.height = (height > 0) ? height : 1;
    this.barColor = color;
    // Screen width less 7 and the inset on both sides: a 176-pixel screen with space 10 gives 176
    // - 7 - 20 = 149.
    this.clipWidth = MessageCanvas.screenWidth - 7 - (space << 1);
    this.clipHeight = this.height;
  }

  public final void paint(Graphics g) {
    drawX = x + space;
    drawY = y + pageTop;
    boolean focused = selectable && linkIndex == HomeCanvas.focusIndex;
    // 0xFF000000 means that no bar colour was given, so the mid colour is used.
    g.setColor(focused ? colorHighlight : (barColor != 0xFF000000 ? barColor : colorMid));
    g.fillRect(drawX, drawY, clipWidth, height);
    if (text != null) {
      g.setColor(focused ? colorLight : colorDark);
      g.drawString(text, drawX + (clipWidth >> 1), drawY, Graphics.TOP | Graphics.HCENTER);
    }
  }
}
