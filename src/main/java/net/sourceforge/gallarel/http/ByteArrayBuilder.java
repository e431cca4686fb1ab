/*
 * append copies into a list of chunks, filling the last chunk before adding another. getFirstChunk
 * hands chunks out oldest first and removes them. The methods lock the instance, so a writer
 * thread and a reader thread can share it.
 */
package net.sourceforge.gallarel.http;

import java.util.LinkedList;

/**
 * 按块累积未知长度的字节流，getFirstChunk 按写入顺序取出各块
 */
public class ByteArrayBuilder {

	private static final int DEFAULT_CAPACITY = 8192;

	private final LinkedList<Chunk> mChunks = new LinkedList<Chunk>();

	public synchronized void append(byte[] array, int offset, int length) {
		while (length > 0) {
			Chunk c = mChunks.isEmpty() ? null : mChunks.getLast();
			if (c == null || c.mLength == c.mArray.length) {
				// A new chunk is at least as large as the remaining data. Appending 5000 and then
				// 5000 bytes puts 5000 into an 8192 chunk, tops it up with 3192, then starts a
				// second 8192 chunk holding 1808.
				c = new Chunk(Math.max(length, DEFAULT_CAPACITY));
				mChunks.add(c);
			}
			int amount = Math.min(length, c.mArray.length - c.mLength);
			System.arraycopy(array, offset, c.mArray, c.mLength, amount);
			c.mLength += amount;
			length -= amount;
			offset += amount;
		}
	}

	/**
	 * 取出并移除最早的一块，没有时返回 null
	 */
	public synchronized Chunk getFirstChunk() {
		return mChunks.isEmpty() ? null : mChunks.removeFirst();
	}

	/**
	 * Chunks already taken by getFirstChunk are not counted.
	 */
	public synchronized int getByteSize() {
		int total = 0;
		for (Chunk c : mChunks) {
			total += c.mLength;
		}
		return total;
	}

	public static class Chunk {
		public byte[] mArray;
		public int mLength;

		public Chunk(int size) {
			mArray = new byte[size];
			mLength = 0;
		}

		/** 释放后该块不再可用 */
		public void release() {
			mArray = null;
			mLength = 0;
		}
	}
}
