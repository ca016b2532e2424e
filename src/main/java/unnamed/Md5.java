/*
 * Helpers for the MD5 hash: 32-bit addition built from 31-bit parts, the four round functions
 * sharing an add, rotate and add step, and formatting of a word as hex.
 */
package unnamed;

public final class Md5 {
    private String hexDigits = "0123456789abcdef";

    public String toHex(int value) {
        String result = "";

        for(int i = 0; i <= 3; ++i) {
            // Bytes go low first, each with its high nibble before its low one: 0x12345678 gives
            // "78563412".
            result = new StringBuffer(String.valueOf(result))
                    .append(hexDigits.charAt(value >> (i << 3) + 4 & 15))
                    .append(hexDigits.charAt(value >> (i << 3) & 15)).toString();
        }

        return result;
    }

    public static int addUnsigned(int a, int b) {
        // Adds the low 31 bits, then XORs in both top bits, giving the sum modulo 2^32; e.g. two
        // values of 0x80000000 give 0.
        return (a & 2147483647) + (b & 2147483647) ^ a & -2147483648 ^ b & -2147483648;
    }

    private int transform(int f, int a, int b, int x, int s, int ac) {
        int sum = addUnsigned(addUnsigned(a, f), addUnsigned(x, ac));
        // Rotates the sum left by s bits, then adds b.
        return addUnsigned(sum << s | sum >>> 32 - s, b);
    }

    public int ff(int a, int b, int c, int d, int x, int s, int ac) {
        return this.transform((b & c) | (d & ~b), a, b, x, s, ac);
    }

    public int gg(int a, int b, int c, int d, int x, int s, int ac) {
        return this.transform((b & d) | (c & ~d), a, b, x, s, ac);
    }

    public int hh(int a, int b, int c, int d, int x, int s, int ac) {
        return this.transform(b ^ c ^ d, a, b, x, s, ac);
    }

    public int ii(int a, int b, int c, int d, int x, int s, int ac) {
        return this.transform(c ^ (b | ~d), a, b, x, s, ac);
    }
}
