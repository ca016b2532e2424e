package com.tencent.mbox;

/** Top y of every finished row of the page, in row order. */
public final class LineCache {
    private int[] lines = new int[32];
    private int count;

    /**
     * The owner is not stored.
     */
    public LineCache(HomeCanvas owner) {
    }

    /** Records y as the top of the row being closed. */
    public final void addLine(int y) {
        // When full, the capacity doubles: 32, 64, 128 and so on.
        if (count == lines.length) {
            int[] grown = new int[count * 2];
            System.arraycopy(lines, 0, grown, 0, count);
            lines = grown;
        }
        lines[count++] = y;
    }

    /**
     * index must be below size(). Slots from size() up to the capacity hold old values.
     */
    public final int lineAt(int index) {
        return lines[index];
    }

    public final int size() {
        return count;
    }

    /**
     * Keeps the array and its current capacity.
     */
    public final void clear() {
        count = 0;
    }
}
