/*
 * Push message with five text fields that are never null. The constructor starts each at "", and
 * every setter maps null or empty input to "".
 */
package com.braberen.health.pojo;

import android.text.TextUtils;

public class PushMsg {
	private String title;
	private String content;
	private String description;
	private String duplicateRemovalID;
	private String subtitle;

	public PushMsg() {
		title = "";
		content = "";
		description = "";
		duplicateRemovalID = "";
		subtitle = "";
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Returns this so setters chain, e.g. new PushMsg().setTitle(t).setContent(c).
	 */
	public PushMsg setTitle(String title) {
		// TextUtils.isEmpty is true for both null and "", so a null title is stored as "".
		this.title = TextUtils.isEmpty(title) ? "" : title;
		return this;
	}

	public String getContent() {
		return content;
	}

	public PushMsg setContent(String content) {
		this.content = TextUtils.isEmpty(content) ? "" : content;
		return this;
	}

	public String getDescription() {
		return description;
	}

	public PushMsg setDescription(String description) {
		this.description = TextUtils.isEmpty(description) ? "" : description;
		return this;
	}

	public String getDuplicateRemovalID() {
		return duplicateRemovalID;
	}

	public PushMsg setDuplicateRemovalID(String duplicateRemovalID) {
		this.duplicateRemovalID = TextUtils.isEmpty(duplicateRemovalID) ? "" : duplicateRemovalID;
		return this;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public PushMsg setSubtitle(String subtitle) {
		this.subtitle = TextUtils.isEmpty(subtitle) ? "" : subtitle;
		return this;
	}
}
