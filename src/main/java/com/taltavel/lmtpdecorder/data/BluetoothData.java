/*
 * Holds one frame taken from the byte stream: a 107-byte array and a type code marking it as long,
 * short or none.
 */
package com.taltavel.lmtpdecorder.data;

/**
 * 数据类
 */
public class BluetoothData {
	public class DataType {
		public static final int TYPE_NONE = 0;
		public static final int TYPE_LONG = 1;
		public static final int TYPE_SHORT = 2;
	}

	public int dataType = DataType.TYPE_NONE;
	public byte[] mValue = new byte[107];
}
