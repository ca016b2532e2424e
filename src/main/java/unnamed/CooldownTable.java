/*
 * Tracks a cooldown state for each of 19 key values. selectPreset copies one preset row into
 * slots, and each slot index then owns a state byte and a start time in the parallel states and
 * timestamps arrays. Every public method goes through applyOp, which finds the slot for a key
 * value with findSlot and then reads or changes that slot's state. A start makes a slot pending,
 * isPending turns pending into armed, tickCooldowns holds pending or armed slots older than 500
 * ms, and a done slot goes back to ready on the next tick.
 */
package unnamed;

public final class CooldownTable {

    /**
     * Row 0 holds only 9 values; rows 1 to 4 hold 19, matching the slot arrays, and only those
     * rows are ever copied.
     */
    private static final byte[][] presets = new byte[][] {
        {1,    3,  2,  1,  1,  1,  1,  2,  4},
        {1,    2,  3,  4,  5,  6,  7,  42, 35, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57},
        {1,    6,  2,  5,  20, 21, 22, 42, 35, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57},
        {1,    2,  3,  4,  5,  21, 22, 42, 35, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57},
        {15,   16, 17, 18, 24, 22, 21, 42, 35, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57}
    };

    /**
     * Parallel arrays indexed by slot; a slot's state starts at 0 (ready) and its timestamp is the
     * millisecond clock at its last start.
     */
    private static byte[] slots = new byte[19];
    private static byte[] states = new byte[19];
    private static long[] timestamps = new long[19];

    private static int profileA = 6;
    private static int profileB = 7;

    /**
     * Picks the first row from 1 upward whose entry 5 equals profileA or whose entry 6 equals
     * profileB; with the defaults 6 and 7, row 1 matches at once. If no row matches, slots stays
     * all zero.
     */
    public static void selectPreset() {
        int i = 1;
        while (i < presets.length) {
            if (CooldownTable.presets[i][5] == profileA || CooldownTable.presets[i][6] == profileB) {
                // A match on row 2 is swapped for row 3 when the screen height is 320 or 149.
                if (i == 2 && (OrderCanvas.screenHeight == 320 || OrderCanvas.screenHeight == 149)) {
                    i = 3;
                }
                System.arraycopy(CooldownTable.presets[i], 0, slots, 0, 19);
                return;
            }
            i++;
        }
    }

    public static void startCooldown(int key) {
        applyOp(CooldownTable.OP_START, key);
    }

    public static void setSlotReady(int key) {
        applyOp(CooldownTable.OP_DISARM, key);
    }

    /**
     * Done slots go back to ready, and pending or armed slots whose start is over 500 ms old
     * become held. Held and ready slots are left alone, so a held slot stays held until some other
     * op changes it.
     */
    public static void tickCooldowns() {
        for (int i = 0; i < states.length; i++) {
            switch (states[i]) {
            case STATE_DONE: // done
                applyOp(CooldownTable.OP_READY, slots[i]);
                break;
            case STATE_PENDING: // pending
                if (System.currentTimeMillis() - timestamps[i] > 500L) {
                    applyOp(CooldownTable.OP_HOLD, slots[i]);
                }
                break;
            case STATE_ARMED: // armed
                if (System.currentTimeMillis() - timestamps[i] > 500L) {
                    applyOp(CooldownTable.OP_HOLD, slots[i]);
                }
                break;
            case STATE_READY: // ready
                break;
            }
        }
    }

    public static boolean hasAnyState() {
        return applyOp(CooldownTable.OP_IS_ARMED, 0);
    }

    /**
     * Takes a slot index, not a key value, and looks up the value stored there. It returns true
     * only once per start, because the same call moves a pending slot to armed.
     */
    public static boolean isPending(int key) {
        return applyOp(CooldownTable.OP_IS_READY, slots[key]);
    }

    /**
     * Matches on the absolute value, so -5 and 5 find the same slot; the first matching index
     * wins, and -1 means no slot holds that value.
     */
    private static int findSlot(int value) {
        int target = value < 0 ? -value : value;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == target) return i;
        }
        return -1;
    }

    private static final byte STATE_READY = 0;
    private static final byte STATE_DONE = 1;
    private static final byte STATE_PENDING = 2;
    private static final byte STATE_HELD = 3;
    private static final byte STATE_ARMED = 4;

    private static final int OP_START = 0;
    private static final int OP_DISARM = 1;
    private static final int OP_HOLD = 2;
    private static final int OP_READY = 3;
    private static final int OP_DISARM_ALL = 4;
    private static final int OP_IS_READY = 5;
    private static final int OP_IDLE = 6;
    private static final int OP_READY_IF = 7;
    private static final int OP_ARM_ALL = 8;
    private static final int OP_IS_ARMED = 9;

    /**
     * Every op that takes a value returns false when the value has no slot, and an unknown op also
     * returns false.
     */
    private static boolean applyOp(int op, int value) {
        switch (op) {
        case OP_START:
            int i = findSlot(value);
            if (i < 0) return false;
            states[i] = STATE_PENDING;
            timestamps[i] = System.currentTimeMillis();
            return true;
        case OP_DISARM:
            i = findSlot(value);
            if (i < 0) return false;
            states[i] = STATE_DONE;
            return true;
        case OP_READY:
            i = findSlot(value);
            if (i < 0) return false;
            states[i] = STATE_READY;
            timestamps[i] = 0L;
            return true;
        case OP_HOLD:
            i = findSlot(value);
            if (i < 0) return false;
            states[i] = STATE_HELD;
            return true;
        case OP_READY_IF:
            i = findSlot(value);
            if (i < 0) return false;
            if (states[i] == STATE_DONE) return true;
            return false;
        // Resets every slot to ready and clears its time, whatever its state was.
        case OP_DISARM_ALL:
            for (int j = 0; j < states.length; j++) {
                states[j] = STATE_READY;
                timestamps[j] = 0L;
            }
            return true;
        case OP_IS_READY:
            i = findSlot(value);
            if (i < 0) return false;
            if (states[i] == STATE_PENDING) { states[i] = STATE_ARMED; return true; }
            return false;
        case OP_IDLE:
            i = findSlot(value);
            if (i < 0) return false;
            if (states[i] == STATE_HELD) return true;
            return false;
        // Same reset as OP_DISARM_ALL, but returns true only if at least one slot was not ready
        // beforehand.
        case OP_ARM_ALL:
            int count = 0;
            for (int j = 0; j < states.length; j++) {
                if (states[j] != STATE_READY) {
                    count++;
                    states[j] = STATE_READY;
                    timestamps[j] = 0L;
                }
            }
            return count > 0;
        // True as soon as any slot is not ready; hasAnyState reports this.
        case OP_IS_ARMED:
            for (int j = 0; j < states.length; j++) {
                if (states[j] != STATE_READY) return true;
            }
            return false;
        }
        return false;
    }
}
