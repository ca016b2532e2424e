/*
 * Decrypts hex-encoded text with the IDEA block cipher under the byte array in key, which must be
 * set first. decrypt turns the hex into bytes, and crypt splits them into 8-byte blocks, builds 52
 * subkeys with expandKey, inverts them into a decryption schedule with mulInverse, and runs eight
 * rounds plus an output step on each block. The result is decoded with the platform default
 * charset and its last six characters are dropped; any failure yields an empty string.
 */
package unnamed;

public final class IdeaCipher {
    public byte[] key;

    // the last six characters of the decrypted text are discarded
    public final String decrypt(String ciphertext) {
        String plain = "";
        try {
            // A null key, odd-length or non-hex input, or a result shorter than six characters
            // throws and ends in the catch below.
            String decrypted = new String(crypt(key, hexToBytes(ciphertext.getBytes()), false));
            return decrypted.substring(0, decrypted.length() - 6);
        } catch (Exception e) {
            e.printStackTrace();
            return plain;
        }
    }

    private static int readWord(byte[] value, int index) {
        // Big-endian: bytes 0x12 and 0xAB give 0x12AB; the mask stops a negative high byte from
        // sign-extending.
        return (value[index] << 8  & 0xff00) + (value[index + 1] & 0xff);
    }

    private static void writeWord(int value, byte[] arr, int index) {
        // The byte casts drop bits above 16, so callers may pass unmasked sums.
        arr[index]     = (byte)(value >>> 8);
        arr[index + 1] = (byte) value;
    }

    // multiplication modulo 65537, where 0 stands for 65536
    private static int mulMod(int a, int b) {
        int r;
        // A zero operand means 65536, which is -1 modulo 65537, so the product is 65537 minus the
        // other operand.
        if (a == 0)
            r = 65537 - b;
        else if (b == 0)
            r = 65537 - a;
        else {
            int c = a * b;
            // Computes c mod 65537 as low half minus high half (a now holds the high half), adding
            // 1 when low is smaller, which with the final mask amounts to adding 65537; e.g. 2 *
            // 32769 = 0x10002 gives 2 - 1 = 1.
            b = (c & 0xffff) - (a = c >>> 16) + ((c & 0xffff) < a ? 1 : 0);
            r = b;
        }
        // The mask turns a result of 65536 back into 0, keeping the zero-means-65536 convention.
        return r & 0xffff;
    }

    private int[] expandKey(byte[] bytes) {
        // Six subkeys per round for eight rounds plus four for the output step.
        int[] arr = new int[52];
        // Shorter keys are zero-padded on the left to 16 bytes.
        if (bytes.length < 16) {
            byte[] padded = new byte[16];
            System.arraycopy(bytes, 0, padded, padded.length - bytes.length, bytes.length);
            bytes = padded;
        }

        int i;
        for (i = 0; i < 8; ++i) {
            arr[i] = readWord(bytes, i << 1);
        }

        for (i = 8; i < 52; ++i) {
            // Each later group of eight words is the previous group's 128 bits rotated left by 25:
            // a word takes the low 7 bits of one word shifted up 9 and the top 9 bits of the next,
            // and positions 6 and 7 wrap to the start of the previous group.
            if ((i & 7) < 6) {
                arr[i] = ((arr[i - 7] & 127) << 9 | arr[i - 6] >> 7) & '\uffff';
            } else if ((i & 7) == 6) {
                arr[i] = ((arr[i - 7] & 127) << 9 | arr[i - 14] >> 7) & '\uffff';
            } else {
                arr[i] = ((arr[i - 15] & 127) << 9 | arr[i - 14] >> 7) & '\uffff';
            }
        }

        return arr;
    }

    // multiplicative inverse modulo 65537
    private static int mulInverse(int number) {
        int x;
        // 0, which stands for 65536 or -1, and 1 are their own inverses.
        if (number < 2) {
            x = number;
        } else {
            x = 1;
            // Extended Euclid on 65537 and number, keeping coefficients modulo 65536; e.g. 2 gives
            // t1 32768 and y 1, skips the loop and returns 1 - 32768 masked, 32769, since 2 *
            // 32769 = 65538, which is 1 mod 65537.
            int t1 = 65537 / number;
            int y = 65537 % number;

            int q;
            while (y != 1) {
                int x1 = number / y;
                number %= y;
                x = x + t1 * x1 & '\uffff';
                if (number == 1) {
                    return x;
                }

                q = y / number;
                y %= number;
                t1 = t1 + x * q & '\uffff';
            }

            x = 1 - t1 & '\uffff';
        }
        return x;
    }

    // pads up to a multiple of blockSize, each pad byte holding the pad length
    private static byte[] padToBlock(byte[] data, int blockSize) {
        int length = data.length;
        // Input already a whole multiple still gets a full extra block: a 16-byte key becomes 32
        // bytes, and a 5-byte key gets eleven bytes of value 11.
        int padding = blockSize - length % blockSize;
        int paddedLength = length + padding;
        byte[] padded = new byte[paddedLength];
        System.arraycopy(data, 0, padded, 0, length);
        for (int i = length; i < paddedLength; i++)
            padded[i] = (byte) padding;
        return padded;
    }

    private byte[] crypt(byte[] key, byte[] data, boolean encrypt) {
        key = padToBlock(key, 16);
        // Data already a multiple of 8 is used as is; other data is padded, and the padding ends
        // up in the output.
        byte[] padded = data.length % 8 == 0 ? data : this.padToBlock(data, 8);
        int length = padded.length / 8;
        byte[] output = new byte[padded.length];

        for (int n = 0; n < length; n++) {
            byte[] keyBlock = new byte[16];
            byte[] dataBlock  = new byte[8];
            // Only the first 16 bytes of the padded key are used.
            System.arraycopy(key,    0, keyBlock, 0, 16);
            System.arraycopy(padded, n << 3, dataBlock, 0, 8);
            byte[] outputBlock  = new byte[8];

            // the encrypt flag is not consulted; the decryption key schedule is always used
            int mode = 0;
            int[] expandedKey;
            if (mode != 0) {
                expandedKey = this.expandKey(keyBlock);
            } else {
                expandedKey = this.expandKey(keyBlock);
                int t1 = 0;
                int i = 52;
                // The decryption schedule lists the encryption subkeys in reverse round order,
                // replacing multiply subkeys by their inverses modulo 65537 and add subkeys by
                // their negation modulo 65536, filling from index 51 down.
                int[] inverseKey = new int[52];
                t1++;
                int j = mulInverse(expandedKey[0]);

                t1++;
                int k = 0 - expandedKey[1] & '\uffff';
                t1++;
                int l = 0 - expandedKey[2] & '\uffff';
                t1++;
                int m = mulInverse(expandedKey[3]);
                --i;
                inverseKey[i] = m;
                --i;
                inverseKey[i] = l;
                --i;
                inverseKey[i] = k;
                --i;
                inverseKey[i] = j;

                // Middle rounds copy the two multiply-add subkeys unchanged and negate and swap
                // the two add subkeys, unlike the first and last groups.
                for(int o = 1; o < 8; ++o) {
                    int p = expandedKey[t1++];
                    int q = expandedKey[t1++];
                    --i;
                    inverseKey[i] = q;
                    --i;
                    inverseKey[i] = p;
                    p = mulInverse(expandedKey[t1++]);
                    q = 0 - expandedKey[t1++] & '\uffff';
                    k = 0 - expandedKey[t1++] & '\uffff';
                    l = mulInverse(expandedKey[t1++]);
                    --i;
                    inverseKey[i] = l;
                    --i;
                    inverseKey[i] = q;
                    --i;
                    inverseKey[i] = k;
                    --i;
                    inverseKey[i] = p;
                }

                j = expandedKey[t1++];
                k = expandedKey[t1++];
                --i;
                inverseKey[i] = k;
                --i;
                inverseKey[i] = j;
                k = mulInverse(expandedKey[t1++]);
                l = 0 - expandedKey[t1++] & '\uffff';
                m = 0 - expandedKey[t1++] & '\uffff';
                j = mulInverse(expandedKey[t1]);
                --i;
                inverseKey[i] = j;
                --i;
                inverseKey[i] = m;
                --i;
                inverseKey[i] = l;
                --i;
                inverseKey[i] = k;
                expandedKey = inverseKey;
            }

            int t = 0;
            int w1 = readWord(dataBlock, 0);
            int w2 = readWord(dataBlock, 2);
            int w3 = readWord(dataBlock, 4);
            int w4 = readWord(dataBlock, 6);

            // Each round multiplies or adds the four words with subkeys, mixes them through the
            // multiply-add pair using the next two subkeys, and XORs the result back, leaving the
            // middle words swapped.
            for (int round = 0; round < 8; round++) {
                int t2 = mulMod(w1, expandedKey[t++]);
                int x2 = w2 + expandedKey[t++] & 0xffff;
                int x3 = w3 + expandedKey[t++] & 0xffff;
                int t3 = mulMod(w4, expandedKey[t++]);
                int t4 = t2 ^ x3;
                int t5 = x2 ^ t3;
                t4 = mulMod(t4, expandedKey[t++]);
                t5 = mulMod(t5 + t4 & 0xffff, expandedKey[t++]);
                t4 = t4 + t5 & 0xffff;
                w1 = t2 ^ t5;
                w4 = t3 ^ t4;
                w2 = t5 ^ x3;
                w3 = t4 ^ x2;
            }

            writeWord(mulMod(w1, expandedKey[t++]), outputBlock, 0);
            // Taking w3 before w2 undoes the swap left by the last round.
            writeWord(w3 + expandedKey[t++], outputBlock, 2);
            writeWord(w2 + expandedKey[t++], outputBlock, 4);
            writeWord(mulMod(w4, expandedKey[t]), outputBlock, 6);
            System.arraycopy(outputBlock, 0, output, n << 3, 8);
        }

        return output;
    }

    private static byte[] hexToBytes(byte[] hex) {
        if (hex.length % 2 != 0) {
            throw new IllegalArgumentException("Length Not Double Num");
        } else {
            byte[] result = new byte[hex.length / 2];

            for (int v = 0; v < hex.length; v += 2) {
                String subString = new String(hex, v, 2);
                result[v / 2] = (byte) Integer.parseInt(subString, 16);
            }

            return result;
        }
    }
}
