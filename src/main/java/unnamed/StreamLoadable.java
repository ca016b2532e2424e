/*
 * State that can be saved to record storage and read back from a data stream.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public interface StreamLoadable {
  void writeState(RecordStorage storage);

  void readState(DataInputStream in) throws IOException;
}
