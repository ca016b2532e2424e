package unnamed;

public final class Md5 {
    private String hexDigits = "0123456789abcdef";

    public String toHex(int pValue) {
        String result = "";

        for(int i = 0; i <= 3; ++i) {
            result = new StringBuffer(String.valueOf(result))
                    .append(hexDigits.charAt(pValue >> (i << 3) + 4 & 15))
                    .append(hexDigits.charAt(pValue >> (i << 3) & 15)).toString();
        }

        return result;
    }

    public static int addUnsigned(int a, int b) {
        return (a & 2147483647) + (b & 2147483647) ^ a & -2147483648 ^ b & -2147483648;
    }

    private int transform(int e, int a, int b, int c, int d, int u) {
        int sum = addUnsigned(addUnsigned(a, e), addUnsigned(c, u));
        return addUnsigned(sum << d | sum >>> 32 - d, b);
    }

    public int ff(int a, int b, int c, int d, int e, int g, int h) {
        return this.transform((b & c) | (d & ~b), a, b, e, g, h);
    }

    public int gg(int a, int b, int c, int d, int e, int g, int h) {
        return this.transform((b & d) | (c & ~d), a, b, e, g, h);
    }

    public int hh(int a, int b, int c, int d, int e, int g, int h) {
        return this.transform(b ^ c ^ d, a, b, e, g, h);
    }

    public int ii(int a, int b, int c, int d, int e, int g, int h) {
        return this.transform(c ^ (b | ~d), a, b, e, g, h);
    }
}
