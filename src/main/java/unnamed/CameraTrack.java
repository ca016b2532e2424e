package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class CameraTrack {
    public TrackEntry[] entries;
    TileMap session;
    Scene activity;
    
    public final void read(final DataInputStream dataInputStream, final Scene activity) throws IOException {
        this.activity = activity;
        this.session = activity.session;
        final byte entryCount = dataInputStream.readByte();
        this.entries = new TrackEntry[entryCount];
        for (int i = 0; i < entryCount; ++i) {
            Object o = null;
            TrackEntry mapEntry;
            if (dataInputStream.readByte() == 1) {
                mapEntry = new LinearPath();
            } else {
                mapEntry = new FollowEntry();
            }
            mapEntry.readFrom(dataInputStream, activity);
            this.entries[i] = mapEntry;
        }
    }
}
