/*
 * Decodes a device byte stream into fetal heart rate data and audio. Callers push raw bytes
 * through the write methods into a pipe. The input thread drains the pipe into a packet buffer,
 * and the decode thread pulls whole packets and dispatches them. Short frames become FhrData for
 * the listener, tagged with pending setting, ack and flag marks. Audio frames are decoded from
 * ADPCM, played and optionally recorded. The send methods only build command bytes and hand them
 * to the listener; prepare must run before start.
 */
package com.taltavel.lmtpdecorder;

import com.taltavel.lmtpdecorder.audio.MyAudioTrack16Bit;
import com.taltavel.lmtpdecorder.data.BluetoothData;
import com.taltavel.lmtpdecorder.data.FhrByteDataBuffer;
import com.taltavel.lmtpdecorder.data.FhrCommandMaker;
import com.taltavel.lmtpdecorder.data.FhrData;
import com.taltavel.lmtpdecorder.help.ADPCM;
import com.taltavel.lmtpdecorder.help.CycleThread;
import com.taltavel.lmtpdecorder.record.FileRecord16;

import java.io.File;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

public class LMTPDecoder {
	/**
	 * Each tick takes at most one packet when the buffer can be read, and otherwise sleeps 10 ms
	 * so the loop does not spin; a null packet is skipped.
	 */
	class DecodeThread extends CycleThread {

		@Override
		public void tick() {
			if(byteBuffer.canRead()){
				BluetoothData data = byteBuffer.readPacket();
				if(data != null){
					dispatchData(data);	
				}
			}else{
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Copies at most 1024 bytes per tick from the pipe into the packet buffer, reusing one array.
	 */
	class InputThread extends CycleThread {
		byte[] buffer = new byte[1024];
		int len = 0;
		@Override
		public void tick() {
			try {
				// The pipe refuses reads while empty once the thread that last wrote has ended, so
				// this reads only what is there and otherwise sleeps 10 ms.
				if(inputStream.available() == 0){
					Thread.sleep(10);
					return;
				}
				// Because available() was nonzero, read returns at least one byte, and only those
				// len bytes are copied.
				len = inputStream.read(buffer);
				byteBuffer.writeBytes(buffer, 0, len);
			} catch (IOException | InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The write methods feed outputStream, and InputThread reads the other end.
	 */
	private PipedInputStream inputStream = null;
	private PipedOutputStream outputStream = null;
	private InputThread inputThread = null;
	private FhrByteDataBuffer byteBuffer = null;
	private DecodeThread decodeThread = null;
	private MyAudioTrack16Bit audioTrack = null;
	private LMTPDecoderListener listener = null;
	/**
	 * Set true only by start; while false, every write method drops its input.
	 */
	private boolean running = false;
	private boolean recording = false;
	/**
	 * Each add raises a counter and each short frame consumes at most one from each, so three adds
	 * mark the next three frames.
	 */
	private int pendingSettingCount = 0;
	private int pendingAckCount = 0;
	private int pendingFlagCount = 0;
	private FileRecord16 recorder = null;
	
	public LMTPDecoder() {
		
	}
	
	/**
	 * Returns false with the streams cleared if the pipe cannot connect. Playback starts here, but
	 * decoding waits for start.
	 */
	public boolean prepare(){
		inputStream = new PipedInputStream();
		outputStream = new PipedOutputStream();
		try {
			outputStream.connect(inputStream);
		} catch (IOException e) {
			e.printStackTrace();
			try {
				inputStream.close();
				outputStream.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			inputStream = null;
			outputStream = null;
			running = false;
			return false;
		}
		byteBuffer = new FhrByteDataBuffer();
		audioTrack = new MyAudioTrack16Bit();
		audioTrack.startPlayback();
		running = false;
		return true;
	}
	/**
	 * New threads are made on each call, so start is only useful after prepare has built the pipe
	 * and buffer.
	 */
	public void start() {
		inputThread = new InputThread();
		decodeThread = new DecodeThread();
		
		if(decodeThread != null){
			decodeThread.start();
		}
		if(inputThread != null){
			inputThread.start();
		}
		running = true;
	}
	
	public void stop() {
		// Recording must end before running is cleared, because stopRecording returns early when
		// not running.
		if(recording){
			stopRecording();
		}
		running = false;
		if(inputThread != null){
			inputThread.cancel();
			inputThread = null;
		}
		if(decodeThread != null){
			decodeThread.cancel();
			decodeThread = null;
		}
		
		try {
			if(inputStream != null){
				inputStream.close();
				inputStream=null;
			}
			if(outputStream != null){
				outputStream.close();
				outputStream=null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if(audioTrack != null){
			audioTrack.stopPlayback();
		}
		
		if(recorder != null){
			recorder.stopMp3Encoding();
		}
	}
	
	public void release() {
		try {
			if(inputStream != null){
				inputStream.close();
				inputStream=null;
			}
			if(outputStream != null){
				outputStream.close();
				outputStream=null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(running){
			stop();
		}
		if(byteBuffer != null){
			byteBuffer = null;
		}
		if(listener != null){
			listener = null;
		}
		if(audioTrack != null){
			audioTrack.stopPlayback();
		}
	}
	
	public boolean isRunning(){
		return running;
	}
	
	/**
	 * A PipedOutputStream write blocks while the pipe buffer is full, until InputThread drains it.
	 */
	public void writeByte(byte b){
		if(running){
			try {
				outputStream.write(b);
			} catch (IOException e) {
				e.printStackTrace();
			}			
		}
	}
	
	public void writeBytes(byte[] b){
		if(running){
			try {
				outputStream.write(b);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void writeRange(byte[] b,int off,int len){
		if(running){
			try {
				outputStream.write(b, off, len);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Runs on the decode thread.
	 */
	private void dispatchData(BluetoothData data){
		if(data.dataType == BluetoothData.DataType.TYPE_SHORT){
			//胎儿心脏跳动帧
			FhrData fhr = new FhrData();
			
			// Bytes 3 and 4 are masked to unsigned 0 to 255, so 0xF0 gives 240; bytes 5 and 6 keep
			// their signed value.
			fhr.frameByte3 = data.mValue[3]&0xFF;
			fhr.frameByte4= data.mValue[4]&0xFF;
			fhr.frameByte5 = data.mValue[5];
			fhr.frameByte6 = data.mValue[6];
			
			fhr.frameByte7Bits01 = (byte)(data.mValue[7]&0x03);
			if((data.mValue[7]&0x04)!=0){
				fhr.frameByte7Bit2 = 1;
			}else{
				fhr.frameByte7Bit2 = 0;
			}
			
			// With byte 8 = 0x95, bits 0 to 2 give 5, bit 4 and bit 7 are 1, and bits 5 and 6 are
			// 0; bit 3 is not read.
			fhr.frameByte8Bits012 = (byte)(data.mValue[8]&0x07);
			if((data.mValue[8]&0x10) != 0){
				fhr.frameByte8Bit4 = 1; 
			}else{
				fhr.frameByte8Bit4 = 0;
			}
			if((data.mValue[8]&0x20) != 0){
				fhr.frameByte8Bit5 = 1; 
			}else{
				fhr.frameByte8Bit5 = 0;
			}
			if((data.mValue[8]&0x40) != 0){
				fhr.frameByte8Bit6 = 1; 
			}else{
				fhr.frameByte8Bit6 = 0;
			}
			if((data.mValue[8]&0x80) != 0){
				fhr.frameByte8Bit7 = 1; 
			}else{
				fhr.frameByte8Bit7 = 0;
			}
			
			
			// Pending marks are consumed even when no listener is set.
			if(takePendingSetting()){//发送过设置指令
				fhr.settingFlag = 1;
			}
			if(takePendingAck()){//发送过命令，等待设备ack
				fhr.ackFlag = 1;
			}
			if(takePendingFlag()){//临时标志
				fhr.customFlag = 1;
			}
			if(listener != null)
			listener.onFhrData(fhr);
		}else if(data.dataType == Constant.FRAME_TYPE_1){
			//音频帧
			short[] pcm = new short[200];
			// 100 ADPCM bytes from index 3 yield the 200 samples; bytes 104 to 106 are passed as
			// the decoder's further arguments.
			ADPCM.decodeAdpcm(pcm, 0, data.mValue, 3, 100, data.mValue[104], data.mValue[105], data.mValue[106]);
			
			//播放pcm
        	if(audioTrack != null)
        		audioTrack.writeShorts(pcm, 0, 200);
			if(recording){
				if(recorder != null){
					// The same samples are written raw and also fed to the MP3 encoder.
					recorder.writeData(pcm);
					recorder.encodeSamples(pcm, 0, pcm.length);
				}
			}

		}
	}
	
	
	/**
	 * Recording starts only while decoding runs and the file opens; otherwise this returns false.
	 */
	public boolean startRecording(File file,String fullName){
		if(!running){
			recording = false;
		}else{
			// Each call replaces the previous recorder, and recording stays false if the file
			// fails to open.
			recorder = new FileRecord16();
			recording = recorder.startRecording(file,fullName);
			if(recording)
				recorder.startMp3Encoding();
		}
		return recording;
	}
	
	/**
	 * Does nothing unless decoding runs and a recording is active.
	 */
	public void stopRecording(){
		if(!running){
			return;
		}
		if(recording&&recorder!=null){
			recording = false;
			recorder.stopRecording();
			recorder.stopMp3Encoding();
		}
	}
	
	public boolean isRecording(){
		return recording;
	}
	/**
	 * Synchronized because the add methods are called from caller threads while this runs on the
	 * decode thread.
	 */
	private synchronized boolean takePendingSetting(){
		boolean result = false;
		
		if(pendingSettingCount>0){
			--pendingSettingCount;
			result = true;
		}
		return result;
	}
	public synchronized void addPendingSetting(){
		++pendingSettingCount;
	}
	
	private synchronized boolean takePendingFlag(){
		boolean result = false;
		
		if(pendingFlagCount>0){
			--pendingFlagCount;
			result = true;
		}
		return result;
	}
	public synchronized void addPendingFlag(){
		++pendingFlagCount;
	}
	
	private synchronized boolean takePendingAck(){
		boolean result = false;
		
		if(pendingAckCount>0){
			--pendingAckCount;
			result = true;
		}
		return result;
	}
	public synchronized void addPendingAck(){
		++pendingAckCount;
	}
	
	public void setListener(LMTPDecoderListener listener){
		this.listener = listener;
	}
	
	
	/**
	 * 发送第一类命令，并登记一个等待设备应答的标志。
	 * @param type 命令值
	 */
	public void sendPendingCommand(int type){
		// The ack mark is added even with no listener, so the next short frame still gets ackFlag.
		if(listener != null)
		listener.onCommandBytes(FhrCommandMaker.makeParam3Command(type));
		addPendingAck();
	}
	
	/**
	 * 发送第一类命令。
	 * @param type 命令值
	 */
	public void sendFirstTypeCommand(int type){
		if(listener != null)
			listener.onCommandBytes(FhrCommandMaker.makeParam3Command(type));
	}
	
	/**
	 * 发送第二类命令。
	 * @param type 命令值
	 */
	public void sendSecondTypeCommand(int type){
		if(listener != null)
			listener.onCommandBytes(FhrCommandMaker.makeParam4Command(type));
	}

	/**
	 * 发送第三类命令。
	 * @param type 命令值
	 */
	public void sendThirdTypeCommand(int type){
		if(listener != null)
			listener.onCommandBytes(FhrCommandMaker.makeParam6Command(type));
	}
	
	/**
	 * 发送第四类命令。
	 * @param type 命令值
	 */
	public void sendFourthTypeCommand(int type){
		if(listener != null)
			listener.onCommandBytes(FhrCommandMaker.makeParam7Command(type));
	}
	
	/**
	 * Returns the version text, not the numeric code.
	 */
	public String getVersion(){
		return Constant.PROTOCOL_VERSION;
	}
}
