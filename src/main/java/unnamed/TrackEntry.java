/*
 * A timed span of a scene track: subclasses map a frame to a position, and readFrom loads the
 * shared fields.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public abstract class TrackEntry {
  public int startFrame;
  public int endFrame;
  public int width = 100;
  public int height = 100;
  public byte startRate;
  public byte endRate;

  public abstract Point positionAt(int frame);

  /**
   * Reads two bytes, then four shorts; this order must match the stream's layout.
   */
  public void readFrom(DataInputStream in, Scene scene) throws IOException {
    this.startRate = in.readByte();
    this.endRate = in.readByte();
    this.startFrame = in.readShort();
    this.endFrame = in.readShort();
    this.width = in.readShort();
    this.height = in.readShort();
  }
}
