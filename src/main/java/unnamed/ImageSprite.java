/*
 * Draws a whole image at its widget position minus the camera offset, applying a sprite transform,
 * and in verbose mode marks the base line in green.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageSprite
        extends Widget {
    public byte transform;
    public Image image;
    public String label;

    public final void draw(Graphics graphics, int camX, int camY) {
        if (this.visible) {
            Image image = this.image;
            int drawX = this.x - camX;
            int drawY = this.y - camY;
            int imageWidth = this.image.getWidth();
            int imageHeight = this.image.getHeight();
            byte drawTransform = this.transform;
            try {
                // Anchor 20 is TOP|LEFT; a failed draw is skipped, with a message only when debug
                // is on.
                graphics.drawRegion(image, 0, 0, imageWidth, imageHeight, drawTransform, drawX, drawY, 20);
            }
            catch (Exception exception) {
                if (GameConfig.debug) {
                    System.out.println("模块有错误！");
                }
            }
        }
        if (GameConfig.verbose) {
            // 65280 is pure green; the line spans the widget's width at getBaseY.
            graphics.setColor(65280);

            graphics.drawLine(this.x - camX, this.getBaseY() - camY, this.x + this.width - camX, this.getBaseY() - camY);
        }
    }

    public final void update() {
        this.image = null;
    }

    public final boolean hitTest(int x, int y, int width, int height) {
        return super.hitTest(x, y, width, height);
    }
}
