package com.tencent.mbox;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

public final class TeaCipher {

	private byte[] out;
	private byte[] prevBlock;
	private int prevPos;
	private int outPos;
	private byte[] key;
	private byte[] encrypted;

	private boolean firstBlock;
	private int padCount;
	private int counter;
	private Random random;
	
	public TeaCipher() {
		firstBlock = true;
		random = new Random();
	}
	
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
	public final byte[] encrypt(byte[] tmp, byte[] k) {
		
		int inPos = 0;
		int count = tmp.length;
		key = k;
		out = new byte[8];
		prevBlock = new byte[8];

		padCount = 1;
		counter = 0;
		prevPos = 0;
		outPos = 0;
		firstBlock = true;
		padCount = (count + 2 + 8) % 8;
		if (padCount != 0)
			padCount = 8 - padCount;

		int outLen = count + padCount + 10;
		encrypted = new byte[outLen];
		// 高5位 随机
		out[0] = (byte) ((random.nextInt() & 0xF8) | padCount);
		// random padding bytes
		for (int i = 1; i <= padCount; i++) {
			out[i] = (byte) random.nextInt();
		}
		padCount++;

		// the first block is chained with zeros
		for (int i = 0; i < 8; i++) {
			prevBlock[i] = 0;
		}

		// 填充2字节
		for (counter = 1; counter <= 2;) {
			if (padCount < 8) {
				out[padCount++] = (byte) random.nextInt();
				counter++;
			}
			if (padCount == 8) {
				flushBlock();
			}
		}

		// 数据
		while (count > 0) {
			if (padCount < 8) {
				out[(padCount++)] = tmp[(inPos++)];
				count--;
			}
			if (padCount == 8) {
				flushBlock();
			}
		}

		// 填充 7字节
		for (counter = 1; counter <= 7;) {
			if (padCount < 8) {
				out[(padCount++)] = 0;
				counter++;
			}
			if (padCount == 8) {
				flushBlock();
			}
		}
		return encrypted;
	}

	private byte[] encryptBlock(byte[] plain) {

		try {

			long y = readLong(plain, 0, 4);
			long z = readLong(plain, 4, 4);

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

	private void flushBlock() {

		for (padCount = 0; padCount < 8;) {
			if (firstBlock) {
				out[padCount] ^= prevBlock[padCount];
			} else {
				out[padCount] ^= encrypted[(prevPos + padCount)];
			}
			padCount++;
		}

		System.arraycopy(encryptBlock(out), 0, encrypted, outPos,
				8);
		for (padCount = 0; padCount < 8;) {
			encrypted[(outPos + padCount)] ^= prevBlock[padCount];
			padCount++;
		}

		System.arraycopy(out, 0, prevBlock, 0, 8);
		prevPos = outPos;
		outPos += 8;

		padCount = 0;
		firstBlock = false;
	}

}
