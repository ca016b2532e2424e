/*
 * Paints a button as a filled box with an outline and its label inset by one pixel. Focus is set
 * when this link index equals HomeCanvas.focusIndex, and it swaps the fill and outline colours.
 */
package com.tencent.mbox;

import javax.microedition.lcdui.Graphics;

/** An inline &lt;button&gt;: a framed, selectable label. */
public final class ButtonElement extends Widget {
  private String name;
  private String label;
  private int level;

  public ButtonElement(int row, int elementIndex, int linkIndex) {
    super((byte)2, row, elementIndex, true, linkIndex);
  }

  public final void setData(String name, String label, int level) {
    this.name = name;
    this.label = label;
    this.level = level;
  }

  public final void paint(Graphics g) {
    drawX = x;
    // pageTop shifts page coordinates into screen space; drawX and drawY keep the last painted
    // position.
    drawY = y + pageTop;
    boolean focused = (linkIndex == HomeCanvas.focusIndex);
    g.setColor(focused ? colorHighlight : colorLink);
    g.fillRect(drawX, drawY, clipWidth, clipHeight);
    g.setColor(focused ? colorLight : colorMid);
    g.drawRect(drawX, drawY, clipWidth, clipHeight);
    g.setColor(colorWhite);
    g.drawString(label, drawX + 1, drawY + 1, 20);
  }
}
