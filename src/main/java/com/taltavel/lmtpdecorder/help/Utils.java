/*
 * Static helpers for recording: finding and emptying taltavel/data on external storage, packing
 * shorts into little-endian bytes, and reversing byte order so that RandomAccessFile's big-endian
 * writes come out little-endian in the WAV headers.
 */
package com.taltavel.lmtpdecorder.help;

import android.os.Environment;

import java.io.File;

public class Utils{
	public static File getDataDirectory(){
		// Creates the folder and any parents when it is missing.
		File file = new File(Environment.getExternalStorageDirectory() + "/taltavel/data");
		if (!file.exists()) 
			file.mkdirs();
		return file;
	}
	
	
	/**
	 * Writes each short low byte first; returns null unless offset + length is at most
	 * buffer.length.
	 */
	public static byte[] toBytes(short[] buffer, int offset, int length) {
		if (offset >= buffer.length) {
			return null;
		}
		if (offset + length > buffer.length) {
			return null;
		}
		
		byte[] bytes = new byte[2 * length];
		for (int i = 0; i < length; i++) {
			// Low byte first: 0x1234 becomes 0x34, 0x12.
			bytes[2 * i] = (byte)(buffer[i + offset] & 0x00FF);
			bytes[2 * i + 1] = (byte)((buffer[i + offset] >> 8) & 0x00FF);
		}
		
		return bytes;
	}
	
	public static void clearDataDirectory(){
		File dir = getDataDirectory();
		File[] deleteList = dir.listFiles();
		if (deleteList != null && deleteList.length > 0) {
			for (int i = 0; i < deleteList.length; i++) {
				// File.delete leaves non-empty subfolders in place.
				deleteList[i].delete();
			}
		}
	}
	
	public static short swapShortBytes(short value) {
		// For example, 0x1234 becomes 0x3412.
		value = (short) (((value & 0xFF) << 8) | ((value >> 8) & 0xFF));
		return value;
	}

	public static int swapIntBytes(int value) {
		// For example, 0x11223344 becomes 0x44332211.
		value = (((value & 0xFF) << 24) | (((value >> 8) & 0xFF) << 16)
				| (((value >> 16) & 0xFF) << 8) | (((value >> 24) & 0xFF)));
		return value;
	}
}
