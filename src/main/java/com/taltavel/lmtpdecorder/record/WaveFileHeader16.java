package com.taltavel.lmtpdecorder.record;

import com.taltavel.lmtpdecorder.help.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class WaveFileHeader16 {
	public static final int FMT_CHUNK_SIZE = 16;
	public static final short AUDIO_FORMAT_PCM = 1;
	public static final short CHANNELS_MONO = 1;

	/** 采样率 */
	public static final int SAMPLE_RATE = 4000;
	/** 采样深度 */
	public static final short BITS_PER_SAMPLE = 16;
	/**
	 * 4000 * 1 * 16 / 8 = 8000 bytes per second; block align is 2 bytes.
	 */
	public static final int BYTE_RATE = SAMPLE_RATE * CHANNELS_MONO
			* BITS_PER_SAMPLE / 8;
	public static final short BLOCK_ALIGN = CHANNELS_MONO * BITS_PER_SAMPLE
			/ 8;

	/** 文件长度 */
	public int riffSize;
	/** 数据存储长度 */
	public int dataSize;

	/** 头部信息 */
	public static final byte[] RIFF_TAG = { 'R', 'I', 'F', 'F' };
	public static final byte[] WAVE_TAG = { 'W', 'A', 'V', 'E' };
	public static final byte[] FMT_TAG = { 'f', 'm', 't', ' ' };
	public static final byte[] DATA_TAG = { 'd', 'a', 't', 'a' };

	/**
	 * Rewrites the 44-byte header at offset 0 on each call; numeric fields are swapped to
	 * little-endian.
	 */
	public void writeHeader(File file) {
		try {
			RandomAccessFile out = new RandomAccessFile(file, "rw");
			out.seek(0);
			// riff header
			// chunk id
			out.write(RIFF_TAG);
			// chunk data size
			out.writeInt(Utils.swapIntBytes(riffSize));
			// format
			out.write(WAVE_TAG);

			// format chunk
			// wave header
			// chunk id
			out.write(FMT_TAG);
			// chunk data size
			out.writeInt(Utils.swapIntBytes(FMT_CHUNK_SIZE));
			// audio format
			out.writeShort(Utils.swapShortBytes(AUDIO_FORMAT_PCM));
			// channel number
			out.writeShort(Utils.swapShortBytes(CHANNELS_MONO));
			// sample rate/frequency
			out.writeInt(Utils.swapIntBytes(SAMPLE_RATE));
			// byte rate
			out.writeInt(Utils.swapIntBytes(BYTE_RATE));
			// block align
			out.writeShort(Utils.swapShortBytes(BLOCK_ALIGN));
			// bit depth
			out.writeShort(Utils.swapShortBytes(BITS_PER_SAMPLE));

			// data chunk
			// data id(chunk id)
			out.write(DATA_TAG);
			// data size(chunk size)
			out.writeInt(Utils.swapIntBytes(dataSize));

			out.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setDataSize(int dataSize) {
		// dataSize is in bytes; two seconds at 8000 bytes per second give riffSize 16036.
		this.riffSize = dataSize + 36;
		this.dataSize = dataSize;
	}
}
