package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Timed event of a .scene file: it fires when the scene reaches its frame.
 */
public abstract class SceneEvent {

    public int frame;

    public void readFrom(DataInputStream in) throws IOException {
        // The frame is read as a signed 16-bit value.
        this.frame = in.readShort();
    }

    public abstract void update();
}
