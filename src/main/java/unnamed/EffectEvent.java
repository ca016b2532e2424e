/*
 * Applies a one-shot screen effect read from a stream: readFrom fills the flash and shake
 * settings, and update copies the enabled ones into GameMain's static fields for the rest of the
 * game to act on.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class EffectEvent extends SceneEvent {

   private int flashColor;
   private int flashColorAlt;
   private int flashFrames;
   private boolean hasFlash;
   private boolean hasShake;
   private int shakeFrames;

   /**
    * The field reads must keep this exact order and these types, after the parent's fields, or
    * every later value is read from the wrong bytes.
    */
   public final void readFrom(DataInputStream stream) throws IOException {
      super.readFrom(stream);
      this.flashColor = stream.readInt();
      this.flashColorAlt = stream.readInt();
      this.flashFrames = stream.readInt();
      this.hasFlash = stream.readBoolean();
      this.hasShake = stream.readBoolean();
      this.shakeFrames = stream.readInt();
   }

   /**
    * Each part is copied only when its flag is set, so a disabled part leaves GameMain's current
    * values untouched.
    */
   public final void update() {
      if(this.hasFlash) {
         GameMain.flashCounter = this.flashFrames;
         GameMain.flashColor = this.flashColor;
         GameMain.flashColorAlt = this.flashColorAlt;
      }

      if(this.hasShake) {
         GameMain.shakeFrames = this.shakeFrames;
         GameMain.shakeMode = 1;
      }

   }
}
