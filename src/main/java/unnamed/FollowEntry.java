/*
 * Track entry whose position at any frame is that of another scene sprite. readFrom reads the base
 * fields and then a byte index into context.sprites, which must already be filled.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class FollowEntry extends TrackEntry {
	private RouteSprite actor;
	private int actorIndex;

	public final Point positionAt(int frame) {
		return actor.positionAt(frame);
	}

	public final void readFrom(DataInputStream in, Scene context)
			throws IOException {
		super.readFrom(in, context);
		actorIndex = in.readByte();
		actor = context.sprites[actorIndex];
	}
}
