package unnamed;

import java.io.DataInputStream;

public final class FrameSequence {
    public short[] weights;
    public Frame[] entries;

    public final void load(int version, DataInputStream in, AnimationData tileSet) {
        try {
            in.readByte();
            short entryCount = in.readShort();
            this.entries = new Frame[entryCount];
            this.weights  = new short[entryCount];
            for (int i = 0; i < entryCount; i++) {
                this.entries[i] = tileSet.frames[in.readShort()];
                this.weights[i] = in.readShort();
            }
        } catch (Exception e) {
        }
    }

    public final Frame pick(int selector) {
        int total = 0;
        int target = selector * GameConfig.animStep;
        for (int i = 0; i < this.entries.length; i++) {
            total += this.weights[i];
        }
        if (target >= total) {
            target %= total;
        }
        int running = 0;
        for (int i = 0; i < this.entries.length; i++) {
            running += this.weights[i];
            if (running > target) {
                return this.entries[i];
            }
        }
        return null;
    }
}
