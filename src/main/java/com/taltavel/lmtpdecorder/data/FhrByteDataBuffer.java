/*
 * Collects incoming bytes in a 4096-byte ring and cuts them into frames. Writers call writeByte or
 * writeBytes; a reader polls canRead and calls readPacket, which returns one frame or null. A
 * frame starts with two sync bytes, and its third byte selects a 107-byte long frame or a 10-byte
 * short frame. Any other byte is skipped so the reader can resynchronize. Every method that
 * touches readPos, writePos or count is synchronized on the instance.
 */
package com.taltavel.lmtpdecorder.data;

import com.taltavel.lmtpdecorder.Constant;

/**
 * 链接设备后，收到的数据会以字节形式传入这里
 * 
 */
public class FhrByteDataBuffer {

	// reserve 4kb
	private static final int BUFFER_SIZE = 4096;
	private byte[] buffer = new byte[BUFFER_SIZE];
	private int writePos = 0;
	private int readPos = 0;
	/**
	 * Number of unread bytes, capped at BUFFER_SIZE.
	 */
	private int count = 0;

	public synchronized BluetoothData readPacket() {
		BluetoothData packet = null;
		// Needs more than 107 bytes even for a 10-byte short frame, so a whole long frame is
		// always present once a header matches.
		if (count <= 107)
			return packet;
		// 读头两位头 55 AA
		if (Constant.SYNC_BYTE_1 == byteAt(readPos)
				&& Constant.SYNC_BYTE_2 == byteAt(readPos + 1)) {

			packet = new BluetoothData();
			// 计算出buffer剩余可读内容
			int remainCount = BUFFER_SIZE - readPos;
			// 判断第三个字节--包类型
			if (Constant.FRAME_TYPE_9 == byteAt(readPos + 2)
					|| Constant.FRAME_TYPE_8 == byteAt(readPos + 2)) {
				packet.dataType = BluetoothData.DataType.TYPE_LONG;
				// 说明剩余内容大于包的内容
				if (remainCount >= 107) {
					System.arraycopy(buffer, readPos, packet.mValue, 0, 107);
					readPos += 107;
					readPos %= BUFFER_SIZE;
				} else {
					// 说明buffer被写到尽头了，要绕回去开头继续读
					System.arraycopy(buffer, readPos, packet.mValue, 0,
							remainCount);
					readPos += remainCount;
					readPos %= BUFFER_SIZE;
					System.arraycopy(buffer, readPos, packet.mValue,
							remainCount, 107 - remainCount);
					readPos += (107 - remainCount);
					readPos %= BUFFER_SIZE;
				}
				count -= 107;
			} else if (Constant.FRAME_TYPE_3 == byteAt(readPos + 2)
					|| Constant.FRAME_TYPE_1 == byteAt(readPos + 2)) {
				packet.dataType = BluetoothData.DataType.TYPE_SHORT;
				// 说明剩余内容大于包的内容
				if (remainCount >= 10) {
					System.arraycopy(buffer, readPos, packet.mValue, 0, 10);
					readPos += 10;
					readPos %= BUFFER_SIZE;
				} else {
					// 说明buffer被写到尽头了，要绕回去开头继续读
					System.arraycopy(buffer, readPos, packet.mValue, 0,
							remainCount);
					readPos += remainCount;
					readPos %= BUFFER_SIZE;
					System.arraycopy(buffer, readPos, packet.mValue,
							remainCount, 10 - remainCount);
					readPos += (10 - remainCount);
					readPos %= BUFFER_SIZE;
				}
				count -= 10;
			} else {
				// The header matched but the type is unknown, so the two sync bytes and the type
				// byte are dropped.
				readPos += 3;
				readPos %= BUFFER_SIZE;
				count -= 3;
			}
		} else {
			count -= 1;
			readPos += 1;
			if (readPos >= BUFFER_SIZE)
				readPos %= BUFFER_SIZE;
		}
		// Returns null when bytes were only skipped; calling again while canRead holds continues
		// the scan.
		return packet;
	}

	private byte byteAt(int location) {
		// Wraps indices such as readPos + 2 that run past the end.
		location %= BUFFER_SIZE;
		return buffer[location];
	}

	/**
	 * Once the buffer is full, each write moves readPos forward, dropping the oldest unread
	 * byte instead of growing count.
	 */
	public synchronized void writeByte(byte b) {
		buffer[writePos] = b;
		writePos++;
		if (writePos >= BUFFER_SIZE)
			writePos = 0;

		if (count < BUFFER_SIZE) {
			count++;
		} else {
			readPos++;
			if (readPos >= BUFFER_SIZE)
				readPos = 0;
		}
	}

	public synchronized void writeBytes(byte[] values, int offset, int count) {
		// The third argument is an end index and shadows the count field. For example, offset 2
		// with count 10 writes values[2] through values[9], which is eight bytes.
		int length = count - offset;
		if (length <= 0)
			return;
		for (int i = 0; i < length; i++) {
			writeByte(values[offset + i]);
		}
	}

	public synchronized void reset() {
		writePos = 0;
		readPos = 0;
		count = 0;
	}

	public synchronized boolean canRead() {
		return count > 107;
	}
}
