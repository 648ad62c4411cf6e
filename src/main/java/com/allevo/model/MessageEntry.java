/*
 * Carries the body of one push message, read from the params JSON by PushMessage.parser through
 * the package-private constructor. A missing msg_id or dt gives 0, and a missing content or expand
 * gives an empty string.
 */
package com.allevo.model;

import org.json.JSONObject;

/**
 * 推送消息的内容，键名同MessageColumn
 */
public class MessageEntry {

	private long msgId;
	private String content;
	private String expand;
	private int dt;
	private long receiverTime;

	MessageEntry(JSONObject params) {
		msgId = params.optLong("msg_id");
		content = params.optString("content");
		expand = params.optString("expand");
		dt = params.optInt("dt");
		receiverTime = System.currentTimeMillis();// 收到消息的时间
	}

	public long getMsgId() {
		return msgId;
	}

	public String getContent() {
		return content;
	}

	public String getExpand() {
		return expand;
	}

	public int getDt() {
		return dt;
	}

	public long getReceiverTime() {
		return receiverTime;
	}
}
