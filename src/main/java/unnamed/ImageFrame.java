package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageFrame {
    public int frameIndex = -1;

    public ImageFrame() {
    }

    public ImageFrame(Image image, int frameIndex) {
        this.frameIndex = frameIndex;
    }

}
