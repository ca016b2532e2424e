/*
 * Encrypts a byte array under a 16-byte key with TEA in a chained 8-byte block mode. encrypt lays
 * a header byte, random padding, the data and trailing zeros into block, and each time block fills
 * it calls flushBlock. flushBlock mixes the block with earlier output, runs encryptBlock and
 * writes 8 bytes to encrypted. The working state lives in fields and is reset at the start of
 * every encrypt, so one instance must not run two encryptions at once.
 */
package com.tencent.mbox;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

public final class TeaCipher {

	private byte[] block;
	private byte[] prevBlock;
	private int prevPos;
	private int outPos;
	private byte[] key;
	private byte[] encrypted;

	private boolean firstBlock;
	private int blockPos;
	private int counter;
	private Random random;
	
	public TeaCipher() {
		firstBlock = true;
		random = new Random();
	}
	
	/**
	 * Reads four bytes from begin as an unsigned big-endian 32-bit value; for example, bytes 01 02
	 * 03 04 give 0x01020304.
	 */
	private static long readLong(byte[] buf, int begin, int len) {
		long a = 0;
		for (int i = 0; i < 4; ++i) {
			a = (a << 8) + (buf[(i + begin)] & 0xff);
		}
		return a & 0xFFFFFFFFL | a >>> 32;
	}	
	
	/**
	 * Encrypts with 16-round TEA, chaining each 8-byte block with the
	 * previous one; the data is framed by random and zero padding.
	 */
	public final byte[] encrypt(byte[] data, byte[] k) {
		
		int inPos = 0;
		int count = data.length;
		key = k;
		block = new byte[8];
		prevBlock = new byte[8];

		blockPos = 1;
		counter = 0;
		prevPos = 0;
		outPos = 0;
		firstBlock = true;
		// The output length, count + blockPos + 10, is a multiple of 8: header byte, blockPos
		// random bytes, 2 random bytes, the data and 7 zeros. For count 5, (5+10)%8=7 gives a pad
		// of 1 and 16 bytes; for count 6 the pad is 0 and the output is also 16 bytes.
		blockPos = (count + 2 + 8) % 8;
		if (blockPos != 0)
			blockPos = 8 - blockPos;

		int outLen = count + blockPos + 10;
		encrypted = new byte[outLen];
		// 高5位 随机
		block[0] = (byte) ((random.nextInt() & 0xF8) | blockPos);
		// random padding bytes
		for (int i = 1; i <= blockPos; i++) {
			block[i] = (byte) random.nextInt();
		}
		blockPos++;

		// the first block is chained with zeros
		for (int i = 0; i < 8; i++) {
			prevBlock[i] = 0;
		}

		// 填充2字节
		for (counter = 1; counter <= 2;) {
			if (blockPos < 8) {
				block[blockPos++] = (byte) random.nextInt();
				counter++;
			}
			if (blockPos == 8) {
				flushBlock();
			}
		}

		// 数据
		while (count > 0) {
			if (blockPos < 8) {
				block[(blockPos++)] = data[(inPos++)];
				count--;
			}
			if (blockPos == 8) {
				flushBlock();
			}
		}

		// 填充 7字节
		for (counter = 1; counter <= 7;) {
			if (blockPos < 8) {
				block[(blockPos++)] = 0;
				counter++;
			}
			if (blockPos == 8) {
				flushBlock();
			}
		}
		return encrypted;
	}

	private byte[] encryptBlock(byte[] plain) {

		try {

			long y = readLong(plain, 0, 4);
			long z = readLong(plain, 4, 4);

			// The key must hold at least 16 bytes. Every step is masked to 32 bits, so long
			// arithmetic behaves like unsigned 32-bit math.
			long a = readLong(key, 0, 4);
			long b = readLong(key, 4, 4);
			long c = readLong(key, 8, 4);
			long d = readLong(key, 12, 4);
			long sum = 0;

			
			int n = 16;
			while (n-- > 0) {
				
				sum = sum + 0x9E3779B9L & 0xFFFFFFFFL;

				y = y + ((z << 4) + a ^ z + sum ^ (z >>> 5) + b)& 0xFFFFFFFFL;
				z = z + ((y << 4) + c ^ y + sum ^ (y >>> 5) + d) & 0xFFFFFFFFL;
			}

			ByteArrayOutputStream baos = new ByteArrayOutputStream(8);
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeInt((int) y);
			dos.writeInt((int) z);
			dos.close();
			return baos.toByteArray();
		} catch (IOException e) {
			return null;
		}

	}

	/**
	 * XORs block with zeros on the first call and with the previous 8 output bytes after that,
	 * then encrypts it. The result is XORed with prevBlock, the previous mixed input, and this
	 * mixed input is kept for the next call.
	 */
	private void flushBlock() {

		for (blockPos = 0; blockPos < 8;) {
			if (firstBlock) {
				block[blockPos] ^= prevBlock[blockPos];
			} else {
				block[blockPos] ^= encrypted[(prevPos + blockPos)];
			}
			blockPos++;
		}

		System.arraycopy(encryptBlock(block), 0, encrypted, outPos,
				8);
		for (blockPos = 0; blockPos < 8;) {
			encrypted[(outPos + blockPos)] ^= prevBlock[blockPos];
			blockPos++;
		}

		System.arraycopy(block, 0, prevBlock, 0, 8);
		prevPos = outPos;
		outPos += 8;

		blockPos = 0;
		firstBlock = false;
	}

}
