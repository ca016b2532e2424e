/*
 * Paints a framed text box that shows the prompt while it is empty and idle, and otherwise the
 * value, with one star per character under the PASSWORD constraint. In inline mode (inputType 0),
 * keys go to the owned T9 panel, which also holds the text. Any other mode keeps the text passed
 * to setText.
 */
package com.tencent.mbox;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * An &lt;input&gt; field of the page. inputType 0 edits inline with the T9 panel,
 * any other value through the system TextBox.
 */
public final class InputField extends Widget {
  public int inputType;
  public int maxSize;
  public int constraints;
  public boolean editing;
  private T9InputPanel t9;
  private String prompt = "";
  private String name = "";
  private String text = "";

  public InputField(int row, int elementIndex, int linkIndex, int constraints, int maxSize, int inputType, MBoxContext host) {
    super((byte)1, row, elementIndex, true, linkIndex);
    this.constraints = constraints;
    this.maxSize = maxSize;
    this.inputType = inputType;
    this.t9 = new T9InputPanel(constraints, maxSize, host);
  }

  public final void setLabels(String prompt, String name) {
    this.prompt = prompt;
    this.name = name;
  }

  public final String getName() {
    return name;
  }

  public final String getKey() {
    return name;
  }

  public final String getValue() {
    // setText does not change what an inline field reports, because its value is read from the
    // panel.
    return (inputType == 0) ? t9.getText() : text;
  }

  public final String getTitle() {
    return prompt;
  }

  public final void setText(String text) {
    this.text = text;
  }

  /**
   * Returns false, leaving the key to the page, unless an inline field is being edited.
   */
  public final boolean handleKey(int keyCode, int gameAction) {
    if (editing && inputType == 0) {
      return t9.handleKey(keyCode, gameAction);
    }
    return false;
  }

  /** true while the symbol panel is open: the arrow keys belong to it */
  public final boolean isPanelOpen() {
    return t9.isPanelOpen();
  }

  public final void drawHighlight(Graphics g) {
    t9.tick();
    // The cursor sits after the displayed text, so a password field measures its stars; x +
    // clipWidth is the right limit given to the panel.
    t9.drawCursor(g, x + 2 + g.getFont().stringWidth(shownText()), y + pageTop + 1, x + clipWidth);
    t9.drawPanel(g);
  }

  private String shownText() {
    String value = getValue();
    if ((constraints & TextField.PASSWORD) != 0) {
      StringBuffer stars = new StringBuffer();
      for (int i = 0; i < value.length(); i++) {
        stars.append('*');
      }
      return stars.toString();
    }
    return value;
  }

  public final void paint(Graphics g) {
    drawX = x;
    drawY = y + pageTop;
    g.setColor(colorWhite);
    g.fillRect(drawX, drawY, clipWidth, clipHeight);
    g.setColor(linkIndex == HomeCanvas.focusIndex ? colorHighlight : colorShadow);
    g.drawRect(drawX, drawY, clipWidth, clipHeight);
    String value = shownText();
    if (value.length() == 0 && !editing) {
      g.setColor(colorMid);
      g.drawString(prompt, drawX + 2, drawY + 1, 20);
    } else {
      g.setColor(colorShadow);
      g.drawString(value, drawX + 2, drawY + 1, 20);
    }
  }
}
