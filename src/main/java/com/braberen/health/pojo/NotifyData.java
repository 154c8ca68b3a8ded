/*
 * Pairs a URL with a notice id; there are no setters, though the fields are package-visible.
 */
package com.braberen.health.pojo;

public class NotifyData {
	String url;
	String noticeId;

	public NotifyData(String url, String noticeId) {
		this.url = url;
		this.noticeId = noticeId;
	}

	public String getUrl() {
		return url;
	}

	public String getNoticeId() {
		return noticeId;
	}
}
