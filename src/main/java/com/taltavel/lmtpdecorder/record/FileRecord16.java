/*
 * Records 16-bit mono 4000 Hz WAV files the same way: a start writes a header with zero sizes,
 * writeData appends samples as little-endian bytes, and stopRecording patches in the sizes. It can
 * also pass samples to an MP3 encoder through the JNI class, giving it the WAV path with an .mp3
 * extension.
 */
package com.taltavel.lmtpdecorder.record;

import android.util.Log;

import com.example.lame.lame.JNIMp3eNCODE;
import com.taltavel.lmtpdecorder.help.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileRecord16 {
	/** 文件文件扩展名 */
	public static final String WAV_EXTENSION = ".wav";
	// wav头部信息
	private WaveFileHeader16 header = null;
	// 数据存储路径
	private File dataDirectory = Utils.getDataDirectory();
	private String mFileName = null;
	File file = null;
	// 写文件流
	private FileOutputStream outputStream = null;
	// 写文件长度
	private int dataLength = 0;

	public FileRecord16() {

		mFileName = String.valueOf(System.currentTimeMillis());
	}

	public void startNewRecording() {
		dataLength = 0;

		// Empties the data folder before each new recording.
		Utils.clearDataDirectory();

		try {
			file = new File(dataDirectory, mFileName + WAV_EXTENSION);
			outputStream = new FileOutputStream(file, true);

			header = new WaveFileHeader16();
			header.writeHeader(file);

		} catch (FileNotFoundException e) {
			e.printStackTrace();

		}
	}

	/**
	 * Returns false when opening the file throws FileNotFoundException, and the header is not
	 * written in that case.
	 */
	public boolean startRecording(File directory, String name) {
		dataLength = 0;

		try {
			file = new File(directory, name + WAV_EXTENSION);
			outputStream = new FileOutputStream(file, true);

			header = new WaveFileHeader16();
			header.writeHeader(file);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public void startRecordingAt(File file) {
		dataLength = 0;

		try {
			this.file = new File(file + WAV_EXTENSION);
			outputStream = new FileOutputStream(this.file, true);

			header = new WaveFileHeader16();
			header.writeHeader(this.file);

		} catch (FileNotFoundException e) {
			e.printStackTrace();

		}
	}

	public void writeData(short[] data) {

		if (outputStream == null)
			return;
		try {
			// dataLength counts bytes, two per sample, so 100 shorts add 200.
			byte[] bytes = Utils.toBytes(data, 0, data.length);
			outputStream.write(bytes);
			outputStream.flush();
			// 计算文件数据长度（字节）
			dataLength += bytes.length;
		} catch (IOException e) {
			e.printStackTrace();

		}
	}

	/**
	 * Closes the stream and then rewrites the header; 200 data bytes give a RIFF size of 236.
	 */
	public void stopRecording() {
		// 关闭流
		if (outputStream != null) {
			try {
				outputStream.close();
				outputStream = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// 写wav头部信息
		if (header != null) {
			header.setDataSize(dataLength);
			header.writeHeader(file);
			header = null;
		}
	}

	public static String logTag = "LAME_MAIN";

	/**
	 * Needs a start call first, because the MP3 path is taken from file.
	 */
	public void startMp3Encoding() {
		// 开始进行编码工作
		mp3Encoder = JNIMp3eNCODE.getInstance();
		mp3Encoder.getVersion();
		// 输出路径就是文件路径，但是后缀是.mp3
		String mp3Path = file.toString();
		// Swaps the extension: /dir/123.wav becomes /dir/123.mp3.
		mp3Path = mp3Path.substring(0, mp3Path.lastIndexOf("."));
		mp3Path = mp3Path + ".mp3";
		// 开始对文件进行编码
		mp3Encoder.startEncoding(mp3Path);
	}

	public void stopMp3Encoding() {
		// Does nothing if startMp3Encoding never ran.
		if (mp3Encoder != null) {
			Log.e(logTag, "stopMp3()... ");
			mp3Encoder.stopEncoding();
		}
	}

	public JNIMp3eNCODE mp3Encoder = null;
	/**
	 * Requires startMp3Encoding to have set mp3Encoder; offset is not passed to the encoder.
	 */
	public void encodeSamples(short[] buffer, int offset, int length) {
		mp3Encoder.encode(buffer, length);
		
	}
}
