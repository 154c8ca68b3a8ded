package com.taltavel.lmtpdecorder.data;

/**
 * 对byte[] 的结构化数据
 * 
 */
public class FhrData {
	
	
	
	/**
	 * Structured fields of one packet; each stays zero until set.
	 */
	public int bpm = 0;
	public int sample = 0;
	
	public byte fhrRobot = 0;
	public byte signalQuality = 0;
	public byte soundProb = 0;
	public byte fhrStatus = 0;
	public byte audioPlay = 0;
	public byte audioGain = 0;
	public byte audioRecord = 0;
	public byte audioType = 0;
	public byte machine = 0;
	public byte battery = 0;
	public byte chargingState = 0;

	public byte checksum = 0;

	/**
	 * Fields of a heart-rate frame as LMTPDecoder.dispatchData fills them: bytes 3 to 6, the bit
	 * fields of bytes 7 and 8, and the pending setting, ack and custom flags.
	 */
	public int frameByte3 = 0;
	public int frameByte4 = 0;
	public byte frameByte5 = 0;
	public byte frameByte6 = 0;
	public byte frameByte7Bits01 = 0;
	public byte frameByte7Bit2 = 0;
	public byte frameByte8Bits012 = 0;
	public byte frameByte8Bit4 = 0;
	public byte frameByte8Bit5 = 0;
	public byte frameByte8Bit6 = 0;
	public byte frameByte8Bit7 = 0;
	public byte settingFlag = 0;
	public byte ackFlag = 0;
	public byte customFlag = 0;

}
