/*
 * Reads a dialogue line from a scene stream and, on update, passes its speaker, portrait frame and
 * text to Hud.showDialogue.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class DialogEvent extends SceneEvent {
    private String text;
    private int speakerIndex;
    private int portraitFrame;

    public final void readFrom(DataInputStream in) throws IOException {
        // The base event's fields come first in the stream, then one signed byte each for speaker
        // and frame, then a modified-UTF-8 string.
        super.readFrom(in);
        this.speakerIndex = in.readByte();
        this.portraitFrame = in.readByte();
        this.text = in.readUTF();
    }

    public final void update() {
        Hud.showDialogue(null, this.speakerIndex, this.portraitFrame, new StringBuffer().append("D").append(this.text).toString());
    }
}
