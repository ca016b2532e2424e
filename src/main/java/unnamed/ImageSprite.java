package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageSprite
        extends Widget {
    public byte transform;
    public Image image;
    public String label;

    public final void draw(Graphics graphics, int posX, int posY) {
        ImageSprite imageSprite = this;
        if (imageSprite.visible) {
            Image image = imageSprite.image;
            int drawX = imageSprite.x - posX;
            int drawY = imageSprite.y - posY;
            int imageWidth = imageSprite.image.getWidth();
            int imageHeight = imageSprite.image.getHeight();
            byte drawTransform = imageSprite.transform;
            try {
                graphics.drawRegion(image, 0, 0, imageWidth, imageHeight, drawTransform, drawX, drawY, 20);
            }
            catch (Exception exception) {
                if (GameConfig.debug) {
                    System.out.println("模块有错误！");
                }
            }
        }
        if (GameConfig.verbose) {
            graphics.setColor(65280);

            graphics.drawLine(this.x - posX, this.getBaseY() - posY, this.x + this.width - posX, this.getBaseY() - posY);
        }
    }

    public final void update() {
        this.image = null;
    }

    public final boolean hitTest(int x, int y, int width, int height) {
        return super.hitTest(x, y, width, height);
    }
}
