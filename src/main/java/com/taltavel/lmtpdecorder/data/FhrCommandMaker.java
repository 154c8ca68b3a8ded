/*
 * Builds 9-byte setting frames: two sync bytes, FRAME_TYPE_10, parameter slots at bytes 3 to 7 and
 * a checksum at byte 8. Each maker puts its value in one slot and 255 in the others, except that
 * makeParam4Command sets byte 5 to 1. A value out of range becomes 0.
 */
package com.taltavel.lmtpdecorder.data;

import com.taltavel.lmtpdecorder.Constant;

public class FhrCommandMaker {

	public static byte[] makeParam4Command(int value) {
		byte v = 0;
		byte[] b = new byte[9];
		// Accepts 0 to 3; any other value is sent as 0.
		if (value > 3 || value < 0) {
			v = 0;
		} else {
			v = (byte) value;
		}
		b[0] = Constant.SYNC_BYTE_1;
		b[1] = Constant.SYNC_BYTE_2;
		b[2] = Constant.FRAME_TYPE_10;
		b[3] = (byte) 255;
		b[4] = v;
		b[5] = 0x01;
		b[6] = (byte) 255;
		b[7] = (byte) 255;
		// The checksum comes last because it reads bytes 3 to 7.
		b[8] = computeChecksum(b);

		return b;

	}

	public static byte[] makeParam3Command(int value) {
		byte v = 0;
		byte[] b = new byte[9];

		if (value > 7 || value < 0) {
			v = 0;
		} else {
			v = (byte) value;
		}

		b[0] = Constant.SYNC_BYTE_1;
		b[1] = Constant.SYNC_BYTE_2;
		b[2] = Constant.FRAME_TYPE_10;
		b[3] = v;
		b[4] = (byte) 255;
		b[5] = (byte) 255;
		b[6] = (byte) 255;
		b[7] = (byte) 255;
		b[8] = computeChecksum(b);

		return b;

	}

	public static byte[] makeParam6Command(int value) {
		byte v = 0;
		byte[] b = new byte[9];
		if (value > 7 || value < 0) {
			v = 0;
		} else {
			v = (byte) value;
		}

		b[0] = Constant.SYNC_BYTE_1;
		b[1] = Constant.SYNC_BYTE_2;
		b[2] = Constant.FRAME_TYPE_10;
		b[3] = (byte) 255;
		b[4] = (byte) 255;
		b[5] = (byte) 255;
		b[6] = v;
		b[7] = (byte) 255;
		b[8] = computeChecksum(b);

		return b;

	}

	public static byte[] makeParam7Command(int value) {
		byte v = 0;
		byte[] b = new byte[9];
		// Only 0 passes this test, so byte 7 is 0 whatever the argument.
		if (value > 0 || value < 0) {
			v = 0;
		} else {
			v = (byte) value;
		}

		b[0] = Constant.SYNC_BYTE_1;
		b[1] = Constant.SYNC_BYTE_2;
		b[2] = Constant.FRAME_TYPE_10;
		b[3] = (byte) 255;
		b[4] = (byte) 255;
		b[5] = (byte) 255;
		b[6] = (byte) 255;
		b[7] = v;
		b[8] = computeChecksum(b);

		return b;

	}

	private static byte computeChecksum(byte[] bytes) {
		byte sum = 0;
		// Sums bytes 3 to 7 modulo 256; & binds looser than +, so the mask applies to the sum. For
		// example, makeParam3Command(2) gives 2 + 4 × 255 = 1022, and 1022 mod 256 = 254 (0xFE).
		for (int i = 0; i < bytes.length - 4; ++i) {
			sum = (byte) (sum + bytes[i + 3] & 0x000000FF);
		}
		return sum;
	}
}
