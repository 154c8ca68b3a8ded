package com.braberen.health.pojo;

import android.text.TextUtils;

/**
 * Holds four strings from the constructor, with null replaced by ""; the class has no getters.
 */
public class SEPayInfo {
	private String SEName;
	private String seType;
	private String errorCode;
	private String errorDesc;

	public SEPayInfo(String name, String type, String code, String desc) {
		SEName = TextUtils.isEmpty(name) ? "" : name;
		seType = TextUtils.isEmpty(type) ? "" : type;
		errorCode = TextUtils.isEmpty(code) ? "" : code;
		errorDesc = TextUtils.isEmpty(desc) ? "" : desc;
	}
}
