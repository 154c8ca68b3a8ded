/*
 * Queues up to 1024 FhrData items in a ring and overwrites the oldest when full. take expects
 * isEmpty to be false beforehand.
 */
package com.taltavel.lmtpdecorder.data;

/**
 * ring buffer
 * 
 */
public class FhrDataBuffer {

	private static final int CAPACITY = 1024;
	FhrData[] items = new FhrData[CAPACITY];
	int writeIndex = 0;
	int readIndex = 0;
	int count = 0;

	/**
	 * Once the buffer is full, each add overwrites the oldest item and readIndex skips past it.
	 */
	public synchronized void add(FhrData data) {

		items[writeIndex] = data;
		// count is raised before the check, so a full ring briefly holds 1025 before it is
		// clamped.
		count++;

		writeIndex++;
		if (writeIndex >= CAPACITY)
			writeIndex %= CAPACITY;

		if (count > CAPACITY) {
			count = CAPACITY;
			readIndex++;
			if (readIndex >= CAPACITY)
				readIndex %= CAPACITY;
		}
	}

	/**
	 * Not synchronized itself: each add locks separately, so calls from other threads can fall
	 * between items.
	 */
	public void addAll(FhrData[] data) {
		for (int i = 0; i < data.length; i++) {
			add(data[i]);
		}
	}

	/**
	 * Call only when isEmpty is false; take does not test count.
	 */
	public synchronized FhrData take() {
		FhrData data;
		data = items[readIndex];
		count--;
		readIndex++;
		if (readIndex >= CAPACITY)
			readIndex %= CAPACITY;
		return data;
	}

	public synchronized void clear() {
		writeIndex = 0;
		readIndex = 0;
		count = 0;
	}

	public synchronized boolean isEmpty() {
		return count == 0;
	}
}
