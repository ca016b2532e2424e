package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public interface StreamLoadable {
  void setContext(RecordStorage storage);

  void readState(DataInputStream in) throws IOException;
}
