package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public abstract class MapEntry {
  public int posX;
  public int posY;
  public int width = 100;
  public int height = 100;
  public byte kind;
  public byte flags;

  public abstract Point frameAt(int index);

  public void readFrom(DataInputStream in, Scene scene) throws IOException {
    this.kind = in.readByte();
    this.flags = in.readByte();
    this.posX = in.readShort();
    this.posY = in.readShort();
    this.width = in.readShort();
    this.height = in.readShort();
  }
}
