/*
 * STAND-IN for Tencent's MBox server (the real server is not available).
 * Part of a small local test server; it is not Tencent code and not part of the game.
 *
 * TeaDecipher: the inverse of com.tencent.mbox.TeaCipher.encrypt (16-round TEA in the
 * OICQ chaining mode: C[i] = E(P[i] ^ C[i-1]) ^ X[i-1], X[i] = P[i] ^ C[i-1]; first byte's
 * low 3 bits = random pad count, then pad, 2 random bytes, data, 7 zero bytes).
 * TeaCipher only encrypts, so decryption lives here.
 */
package mboxstub;

import java.io.IOException;

public final class TeaDecipher {
    private static final int DELTA = 0x9E3779B9;

    private TeaDecipher() {
    }

    public static byte[] decrypt(byte[] in, byte[] key) throws IOException {
        if (in == null || in.length < 16 || in.length % 8 != 0) {
            throw new IOException("cipher text length " + (in == null ? -1 : in.length));
        }
        int[] k = { readInt(key, 0), readInt(key, 4), readInt(key, 8), readInt(key, 12) };
        byte[] plain = new byte[in.length];
        byte[] prevCipher = new byte[8];
        byte[] prevX = new byte[8];
        byte[] block = new byte[8];
        for (int pos = 0; pos < in.length; pos += 8) {
            for (int j = 0; j < 8; j++) {
                block[j] = (byte) (in[pos + j] ^ prevX[j]);
            }
            byte[] x = decipherBlock(block, k);
            for (int j = 0; j < 8; j++) {
                plain[pos + j] = (byte) (x[j] ^ prevCipher[j]);
                prevCipher[j] = in[pos + j];
            }
            prevX = x;
        }
        int pad = plain[0] & 7;
        int start = 1 + pad + 2;
        int length = in.length - start - 7;
        if (length < 0) {
            throw new IOException("bad padding");
        }
        for (int j = in.length - 7; j < in.length; j++) {
            if (plain[j] != 0) {
                throw new IOException("bad key or corrupt data");
            }
        }
        byte[] out = new byte[length];
        System.arraycopy(plain, start, out, 0, length);
        return out;
    }

    private static byte[] decipherBlock(byte[] b, int[] k) {
        int y = readInt(b, 0);
        int z = readInt(b, 4);
        // Sixteen cycles, half of standard TEA's 32, so the sum starts at DELTA * 16 rather than
        // DELTA * 32.
        int sum = DELTA * 16;
        for (int n = 0; n < 16; n++) {
            z -= ((y << 4) + k[2]) ^ (y + sum) ^ ((y >>> 5) + k[3]);
            y -= ((z << 4) + k[0]) ^ (z + sum) ^ ((z >>> 5) + k[1]);
            sum -= DELTA;
        }
        byte[] out = new byte[8];
        writeInt(out, 0, y);
        writeInt(out, 4, z);
        return out;
    }

    private static int readInt(byte[] b, int off) {
        return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
    }

    private static void writeInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }
}
