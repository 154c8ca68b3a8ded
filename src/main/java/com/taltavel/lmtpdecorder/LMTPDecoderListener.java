package com.taltavel.lmtpdecorder;

import com.taltavel.lmtpdecorder.data.FhrData;

public interface LMTPDecoderListener {
	/**
	 * 胎心数据
	 * @param fhrData
	 */
	public void onFhrData(FhrData fhrData);
	
	/**
	 * 命令
	 * @param data
	 */
	public void onCommandBytes(byte[] data);
	
}
