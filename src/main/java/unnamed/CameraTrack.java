/*
 * Reads a camera track from a stream: a signed count byte, then for each entry a type byte (1
 * builds a LinearPath, any other value a FollowEntry) followed by that entry's own data.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class CameraTrack {
    public TrackEntry[] entries;
    TileMap session;
    Scene scene;
    
    public final void read(final DataInputStream dataInputStream, final Scene scene) throws IOException {
        this.scene = scene;
        this.session = scene.session;
        // A negative count makes the array allocation throw.
        final byte entryCount = dataInputStream.readByte();
        this.entries = new TrackEntry[entryCount];
        for (int i = 0; i < entryCount; ++i) {
            TrackEntry entry;
            if (dataInputStream.readByte() == 1) {
                entry = new LinearPath();
            } else {
                entry = new FollowEntry();
            }
            entry.readFrom(dataInputStream, scene);
            this.entries[i] = entry;
        }
    }
}
