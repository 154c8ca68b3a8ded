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

}
