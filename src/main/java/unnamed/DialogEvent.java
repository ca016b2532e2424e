package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class DialogEvent extends SceneEvent {
    private String label;
    private int tileX;
    private int tileY;

    public final void readFrom(DataInputStream in) throws IOException {
        super.readFrom(in);
        this.tileX = in.readByte();
        this.tileY = in.readByte();
        this.label = in.readUTF();
    }

    public final void update() {
        Hud.showDialogue(null, this.tileX, this.tileY, new StringBuffer().append("D").append(this.label).toString());
    }
}
