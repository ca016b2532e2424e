package com.tencent.mbox;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** An &lt;img&gt; of the page; a clickable one gets a frame when it has the focus. */
public final class ImageElement extends Widget {
  private int imageId;
  private int align;
  private int valign;

  public ImageElement(int row, int elementIndex, boolean clickable, int linkIndex) {
    super((byte)5, row, elementIndex, clickable, linkIndex);
  }

  /** imageId is 1-based in MessageCanvas.images; -1 means HomeCanvas.errorImage. */
  public final void setImageOptions(int imageId, int align, int valign) {
    this.imageId = imageId;
    this.align = align;
    this.valign = valign;
  }

  public final void paint(Graphics g) {
    // Any imageId of 0 or below uses errorImage. A positive id beyond the vector's size makes
    // elementAt throw.
    Image image = (imageId > 0) ? (Image) MessageCanvas.images.elementAt(imageId - 1) : HomeCanvas.errorImage;
    drawX = x;
    drawY = y + pageTop;
    // A null image draws nothing, but the focus frame is still drawn.
    if (image != null) {
      g.drawImage(image, drawX, drawY, 20);
    }
    if (selectable && linkIndex == HomeCanvas.focusIndex) {
      g.setColor(colorLight);
      // The -1 keeps the outline inside clipWidth x clipHeight, because drawRect covers width + 1
      // pixels.
      g.drawRect(drawX, drawY, clipWidth - 1, clipHeight - 1);
    }
  }
}
