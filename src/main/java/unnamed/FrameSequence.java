/*
 * Holds an animation timeline as parallel arrays of frames and durations loaded from a stream, and
 * picks the frame shown at a tick count by wrapping the scaled time into one cycle.
 */
package unnamed;

import java.io.DataInputStream;

public final class FrameSequence {
    public short[] durations;
    public Frame[] entries;

    public final void load(int version, DataInputStream in, AnimationData animation) {
        try {
            // The leading byte is read and discarded; any read or index failure ends loading
            // silently, leaving the arrays unset or partly filled.
            in.readByte();
            short entryCount = in.readShort();
            this.entries = new Frame[entryCount];
            this.durations  = new short[entryCount];
            for (int i = 0; i < entryCount; i++) {
                // Each entry is an index into the frames table of the given AnimationData,
                // followed by its duration.
                this.entries[i] = animation.frames[in.readShort()];
                this.durations[i] = in.readShort();
            }
        } catch (Exception e) {
        }
    }

    public final Frame frameAt(int ticks) {
        int total = 0;
        int target = ticks * GameConfig.animStep;
        for (int i = 0; i < this.entries.length; i++) {
            total += this.durations[i];
        }
        // Times beyond one full cycle wrap around, so the animation loops.
        if (target >= total) {
            target %= total;
        }
        int running = 0;
        // Example: durations 2 and 3 give total 5; ticks 7 with animStep 1 wrap to target 2, and
        // the loop returns the second frame, since 2 is not past 2 but 5 is.
        for (int i = 0; i < this.entries.length; i++) {
            running += this.durations[i];
            if (running > target) {
                return this.entries[i];
            }
        }
        return null;
    }
}
