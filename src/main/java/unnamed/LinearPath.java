/*
 * Moves a point in a straight line from a start position to an end position over the frame range
 * inherited from TrackEntry. readFrom reads both points as shorts after the base fields.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class LinearPath extends TrackEntry {

    private Point startPoint;
    private Point endPoint;

    @Override
    public final Point positionAt(int currentFrame) {
        int totalDx = this.endPoint.x - this.startPoint.x;
        int totalDy = this.endPoint.y - this.startPoint.y;
        int totalFrames = this.endFrame - this.startFrame + 1;
        int elapsed = currentFrame - this.startFrame;
        return new Point(
            this.startPoint.x + (totalDx * elapsed) / totalFrames,
            this.startPoint.y + (totalDy * elapsed) / totalFrames
        );
    }

    @Override
    public final void readFrom(DataInputStream stream, Scene map) throws IOException {
        super.readFrom(stream, map);
        this.startPoint = new Point(stream.readShort(), stream.readShort());
        this.endPoint = new Point(stream.readShort(), stream.readShort());
    }
}
