/*
 * CRC-32 over a byte range; the 256-entry table is built on the first call and reused after that.
 */
package unnamed;

/**
 * Standard CRC-32 (reflected polynomial 0xEDB88320), as used by PNG chunks.
 */
public final class Checksum {
    private static int[] table;

    public static int crc(byte[] data, int offset, int length) {
        if (table == null) {
            table = new int[256];
            for (int n = 0; n < 256; n++) {
                int c = n;
                for (int k = 0; k < 8; k++) {
                    c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
                }
                table[n] = c;
            }
        }
        int c = 0xFFFFFFFF;
        for (int i = offset; i < offset + length; i++) {
            // The mask with 0xFF drops the sign extension of the Java byte; with length 0 the
            // result is 0xFFFFFFFF ^ 0xFFFFFFFF = 0.
            c = table[(c ^ data[i]) & 0xFF] ^ (c >>> 8);
        }
        return c ^ 0xFFFFFFFF;
    }
}
