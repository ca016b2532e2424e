package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class PngLoaderTest {
    /** A palette pair /t/pal.p + /t/pal.i is rebuilt as a PNG whose chunk CRCs (Checksum) the decoder accepts. */
    @Test
    public void rebuildsAPaletteImageWithValidChunkChecksums() {
        // The emulated device is set up before any Image is created; its return value is not
        // needed here.
        Phone.device();
        Image image = PngLoader.loadImage("/t/pal");
        assertNotNull(image);
        assertEquals(2, image.getWidth());
        int[] rgb = new int[4];
        // With scanlength 2, rgb holds the image row by row: 0 and 1 are the top row, 2 and 3 the
        // bottom. The mask below drops the alpha byte, so only the colour is compared.
        image.getRGB(rgb, 0, 2, 0, 0, 2, 2);
        assertEquals(0xFF0000, rgb[0] & 0xFFFFFF);
        assertEquals(0x0000FF, rgb[1] & 0xFFFFFF);
        assertEquals(0xFF0000, rgb[3] & 0xFFFFFF);
    }
}
