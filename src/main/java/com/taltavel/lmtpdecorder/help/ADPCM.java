/*
 * Declares a native ADPCM decode routine; the ADPCM library loads when the class initializes.
 */
package com.taltavel.lmtpdecorder.help;

public class ADPCM {

	static {
		System.loadLibrary("ADPCM");
	}

	public static native int decodeAdpcm(short[] dst, int dstIndex,
			byte[] src, int srcIndex, int srcNum, byte valpred, byte index,
			byte delta);
}
