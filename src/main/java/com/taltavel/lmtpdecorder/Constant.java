/*
 * Shared protocol constants: a version text and numeric code, the two-byte frame sync word, and
 * the frame type codes that decoders compare received frames against.
 */
package com.taltavel.lmtpdecorder;

/**
 * 常量：同步字，帧类型等。
 */
public class Constant {
	public static final String PROTOCOL_VERSION = "Taltavel mobile terminal protocol version \"2.3-20170424\"";
	public static final int PROTOCOL_VERSION_CODE = 107;

	public static final int PROTOCOL_CODE_W = 10;
	/** 帧同步词 */
	public static final byte SYNC_BYTE_1 = 0x55;
	/**
	 * The cast is needed because 0xAA is 170, above the byte range, so the stored value is -86.
	 */
	public static final byte SYNC_BYTE_2 = (byte)0xAA;

	public static final byte FRAME_TYPE_10 = 10;
	/** 胎儿心率帧 */
	public static final byte FRAME_TYPE_8 = 8; 
	/** 音频帧：ADPCM格式 */
	public static final byte FRAME_TYPE_1 = 1; 
	/** 指令帧  */
	public static final byte FRAME_TYPE_3 = 3; 
	
	/** 校准脉率帧*/
	public static final byte FRAME_TYPE_9 = 9; 

}
