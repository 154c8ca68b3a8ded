/*
 * Records 8-bit mono 4000 Hz WAV files. A start method opens an appending stream and writes a
 * 44-byte header whose sizes are still 0. writeData appends bytes and adds to dataLength, and
 * stopRecording closes the stream and rewrites the header with the final size. The three start
 * variants differ in where the file goes and whether the data folder is emptied first.
 */
package com.taltavel.lmtpdecorder.record;

import com.taltavel.lmtpdecorder.help.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileRecord{
	/** 文件文件扩展名 */
	public static final String WAV_EXTENSION = ".wav";
	//wav头部信息
	private WaveFileHeader header = null;
	//数据存储路径
	private File dataDirectory = Utils.getDataDirectory();
	private String mFileName = null;
	File file = null;
	//写文件流
	private FileOutputStream outputStream = null;
	//写文件长度
	private int dataLength = 0;

	public FileRecord(){
		// The name is the time in milliseconds, fixed for the object's lifetime, so every
		// startNewRecording reuses it.
		mFileName = String.valueOf(System.currentTimeMillis());
	}
		
	public void startNewRecording() {
			dataLength = 0;
			
			// Deletes every file in the data folder, including earlier recordings, before the new
			// file is made.
			Utils.clearDataDirectory();
			
			try {
				file = new File(dataDirectory, mFileName + WAV_EXTENSION);
				// Append mode keeps data writes after the header, which is written at offset 0
				// just below.
				outputStream = new FileOutputStream(file, true);
				
				header = new WaveFileHeader();
				header.writeHeader(file);
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				
			}
		}
		
		
		public void startRecording(File directory, String name) {
			dataLength = 0;
			
			try {
				file = new File(directory, name + WAV_EXTENSION);
				outputStream = new FileOutputStream(file, true);
				
				header = new WaveFileHeader();
				header.writeHeader(file);
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				
			}
		}
		
		public void startRecordingAt(File file){
			dataLength = 0;
			
			try {
				// Adds .wav to the whole path given: /x/take1 becomes /x/take1.wav.
				this.file = new File(file+ WAV_EXTENSION);
				outputStream = new FileOutputStream(this.file, true);
				
				header = new WaveFileHeader();
				header.writeHeader(this.file);
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				
			}
		}
		
		public void writeData(byte[] data){
			
			// Drops data silently until a start call has opened the stream.
			if(outputStream == null)
				return;
			try {
				outputStream.write(data);
				outputStream.flush();
				//计算文件数据长度
				dataLength+=data.length;
			} catch (IOException e) {
				e.printStackTrace();
				
			}
		}
		
		/**
		 * Does nothing without a start that opened the file; the header can only be finished after
		 * the stream is closed and the length is known.
		 */
		public void stopRecording() {
			//关闭流
			if (outputStream != null) {
				try {
					outputStream.close();
					outputStream = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			//写wav头部信息
			if (header != null) {
				// The RIFF size is dataLength + 36, so 4000 bytes (one second here) give 4036.
				header.setDataSize(dataLength);
				header.writeHeader(file);
				// With header cleared, a second stopRecording leaves the file untouched.
				header = null;
			}
		}
}
