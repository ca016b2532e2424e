package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class TileEntry extends MapEntry {
	private RouteSprite tileSet;
	private int tileIndex;

	public final Point frameAt(int tx) {
		return tileSet.positionAt(tx);
	}

	public final void readFrom(DataInputStream in, Scene context)
			throws IOException {
		super.readFrom(in, context);
		tileIndex = in.readByte();
		tileSet = context.decorations[tileIndex];
	}
}
