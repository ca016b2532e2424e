package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class EffectEvent extends SceneEvent {

   private int posX;
   private int posY;
   private int posZ;
   private boolean hasPosition;
   private boolean hasLevel;
   private int level;

   public final void readFrom(DataInputStream stream) throws IOException {
      super.readFrom(stream);
      this.posX = stream.readInt();
      this.posY = stream.readInt();
      this.posZ = stream.readInt();
      this.hasPosition = stream.readBoolean();
      this.hasLevel = stream.readBoolean();
      this.level = stream.readInt();
   }

   public final void update() {
      if(this.hasPosition) {
         GameMain.flashCounter = this.posZ;
         GameMain.flashColor = this.posX;
         GameMain.flashColorAlt = this.posY;
      }

      if(this.hasLevel) {
         GameMain.shakeFrames = this.level;
         GameMain.shakeMode = 1;
      }

   }
}
