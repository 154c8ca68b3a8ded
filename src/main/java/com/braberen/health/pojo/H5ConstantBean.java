/*
 * Holds settings for an H5 page: a pay callback URL, a mall URL and two flags, both false until
 * set.
 */
package com.braberen.health.pojo;

public class H5ConstantBean {
	private String payCallBackUrl;
	private String mallUrl;
	/**
	 * Reached only through setIsBackHandH5 and getIsBackHandH5, whose names differ from the
	 * field's.
	 */
	private boolean isHandH5;
	private boolean forceHideToolbar;

	public String getPayCallBackUrl() {
		return payCallBackUrl;
	}

	public String getMallUrl() {
		return mallUrl;
	}

	public void setMallUrl(String mallUrl) {
		this.mallUrl = mallUrl;
	}

	public void setPayCallBackUrl(String payCallBackUrl) {
		this.payCallBackUrl = payCallBackUrl;
	}

	public void setIsBackHandH5(boolean isHandH5) {
		this.isHandH5 = isHandH5;
	}

	public boolean getIsBackHandH5() {
		return isHandH5;
	}

	public boolean isForceHideToolbar() {
		return forceHideToolbar;
	}

	public void setForceHideToolbar(boolean forceHideToolbar) {
		this.forceHideToolbar = forceHideToolbar;
	}
}
