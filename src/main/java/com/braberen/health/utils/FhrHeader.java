/*
 * Holds the header of a binary file and reads or writes it at the start of that file with
 * RandomAccessFile. That class stores ints as 4 bytes, longs as 8 and each char as 2, all
 * big-endian. The layout is length, an 8-char magic, dataType, flags, startTime, nameLength and a
 * 100-char name slot, ending at byte 240. The note section follows: noteLength and a 30-char slot,
 * ending at byte 304. The constructors build a header in memory for writeHeader, readHeader fills
 * an existing object from a file, and writeTitle overwrites only the note section of a file that
 * already has a header. I/O errors are printed, not thrown.
 */
package com.braberen.health.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * fhr file header
 * ：Written to file when saving,read from file when loading
 */
public class FhrHeader {

	/**
	 * struct length constants (chars)
	 */
	public final static int MAX_NAME_LENGTH = 100;
	public final static int MAX_NOTE_LENGTH = 30;

	/*
	 * struct location constants（byte）
	 */
	public final static int[] SECTION_OFFSETS = {0, 256 - 16, 256 - 16 + 64};

	/**
	 * Byte positions: 240 is 4+16+4+4+8+4+200, the end of the name slot. 304 adds the 4-byte
	 * noteLength and 60 bytes of notes, so the whole header is 304 bytes.
	 */
	public final static int HEADER_SIZE = SECTION_OFFSETS[2];
	public final static int VERSION = 2;

	public final static char[] MAGIC = {'L', 'U', 'C', 'K', 'C', 'O', 'M', 'E'};

	/**
	 * The constructors that take a name set this to HEADER_SIZE; readHeader copies whatever the
	 * file holds.
	 */
	public int length;
	public char[] fileMagic;
	public int dataType;
	public int flags;
	public long startTime;
	/**
	 * Number of meaningful chars in name; writeHeader still writes all 100 slots, padded with zero
	 * chars.
	 */
	public int nameLength;
	public char[] name;
	/**
	 * The naming constructors set -1 to mark no notes; readHeader then reads no note chars,
	 * because the loop bound is negative.
	 */
	public int noteLength;
	public char[] notes;

	public FhrHeader() {
		length = 0;
		fileMagic = new char[8];
		dataType = 0;
		flags = 0;
		startTime = 0;
		nameLength = 0;
		name = new char[MAX_NAME_LENGTH];
		noteLength = 0;
		notes = new char[MAX_NOTE_LENGTH];
	}

	public FhrHeader(int type, int nflags, String nameS, long sTime) {
		length = 0;
		fileMagic = new char[8];
		dataType = 0;
		flags = 0;
		startTime = 0;
		nameLength = 0;
		name = new char[MAX_NAME_LENGTH];
		noteLength = 0;
		notes = new char[MAX_NOTE_LENGTH];

		length = HEADER_SIZE;
		for (int i = 0; i < MAGIC.length; i++) {
			fileMagic[i] = MAGIC[i];
		}
		dataType = type;
		flags = nflags;
		startTime = sTime;
		// The name must be at most 100 chars; a longer one overruns the fixed name array and
		// throws ArrayIndexOutOfBoundsException.
		nameLength = nameS.length();
		char[] tnameS = nameS.toCharArray();
		for (int i = 0; i < nameLength; i++) {
			name[i] = tnameS[i];
		}
		noteLength = -1;
	}

	public FhrHeader(int type, int nflags, char[] nameC, long sTime) {
		length = 0;
		fileMagic = new char[8];
		dataType = 0;
		flags = 0;
		startTime = 0;
		nameLength = 0;
		name = new char[MAX_NAME_LENGTH];
		noteLength = 0;
		notes = new char[MAX_NOTE_LENGTH];

		length = HEADER_SIZE;
		for (int i = 0; i < MAGIC.length; i++) {
			fileMagic[i] = MAGIC[i];
		}
		dataType = type;
		flags = nflags;
		startTime = sTime;
		// Same limit as the String constructor: more than 100 chars overruns the name array.
		nameLength = nameC.length;
		for (int i = 0; i < nameLength; i++) {
			name[i] = nameC[i];
		}
		noteLength = -1;
	}

	/**
	 * Read file header information
	 * 
	 * @param f
	 *            file handle
	 */
	public void readHeader(File f) {
		RandomAccessFile file = null;//文件创建对象
		try {
			//创建对象，并指定读取模式：只读
			file = new RandomAccessFile(f, "r");

			//开始读文件
			length = file.readInt();

			int i;
			for (i = 0; i < MAGIC.length; i++) {
				fileMagic[i] = file.readChar();
			}
			dataType = file.readInt();
			flags = file.readInt();
			startTime = file.readLong();
			nameLength = file.readInt();
			// When nameLength is more than 100, no name chars are read.
			if (nameLength <= MAX_NAME_LENGTH) {
				for (i = 0; i < nameLength; i++) {
					name[i] = file.readChar();
				}
			}

			//skipBytes 将字节读取指针置到下一个读取位置 
			file.skipBytes((MAX_NAME_LENGTH - nameLength) * 2);

			// After a 10-char name, 20 bytes were read and 180 skipped, so this read starts at
			// byte 240.
			noteLength = file.readInt();
			if (noteLength <= MAX_NOTE_LENGTH) {
				for (i = 0; i < noteLength; i++) {
					notes[i] = file.readChar();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			try {
				// If opening failed, file is still null; the exception from close is caught and
				// printed here.
				file.close();//关闭文件流
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	public void writeHeader(File f) {
		// Set start info (name etc.)
		RandomAccessFile file = null;//文件创建对象
		try {
			//创建对象，并指定读取模式：读写
			file = new RandomAccessFile(f, "rw");

			// Writing from byte 0 overwrites the first 304 bytes and leaves any data after the
			// header in place.
			file.seek(0); // 0-based

			file.writeInt(length);//总长度

			int i;
			for (i = 0; i < MAGIC.length; i++) {//写入fileMagic
				file.writeChar(fileMagic[i]);
			}

			file.writeInt(dataType);
			file.writeInt(flags);
			file.writeLong(startTime);

			file.writeInt(nameLength);

			for (i = 0; i < MAX_NAME_LENGTH; i++)//不够的位置就写空块补齐
			{
				// All 100 slots are written, including zero chars past nameLength, so the note
				// section always starts at byte 240.
				file.writeChar(name[i]);
			}
			file.writeInt(noteLength);
			for (i = 0; i < MAX_NOTE_LENGTH; i++)//不够的位置就写空块补齐
			{
				file.writeChar(notes[i]);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			try {
				file.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	public static boolean writeTitle(File f, String title) {
		RandomAccessFile file = null;

		if (title == null) {
			return false;
		}
		int length = title.length();
		if (length == 0) {
			return false;
		}

		//开始写文件
		try {
			//创建对象，并指定读取模式：读写
			file = new RandomAccessFile(f, "rw");

			// skipBytes never moves past the end of the file, so the file must already hold at
			// least 240 bytes for the title to land in the note section.
			file.skipBytes(SECTION_OFFSETS[1]);

			// The full length is stored even when fewer chars follow: a 45-char title writes 45
			// here and then only its first 30 chars.
			file.writeInt(length);

			char[] nameC = title.toCharArray();
			int limit = (length > MAX_NOTE_LENGTH) ? MAX_NOTE_LENGTH : length;
			for (int i = 0; i < limit; i++) {
				file.writeChar(nameC[i]);
			}

			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			try {
				file.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}

		return false;
	}

	public boolean isMagicValid() {
		// Compares the 8 chars in fileMagic with MAGIC as strings.
		return String.valueOf(fileMagic).equals(String.valueOf(MAGIC));
	}

	/**
	 * Returns the index of an exact match in SECTION_OFFSETS: 240 gives 1, 304 gives 2, and any
	 * other value, such as 100, gives -1.
	 */
	public static int indexOfOffset(int offset) {
		if (offset < 0) {
			return -1;
		}
		int i;
		for (i = 0; i < SECTION_OFFSETS.length; i++) {
			if (SECTION_OFFSETS[i] == offset) {
				break;
			}
		}

		return (i != SECTION_OFFSETS.length) ? i : -1;
	}

}
