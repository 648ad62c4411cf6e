/*
 * Turns the data string of a push broadcast into a message type plus a MessageEntry. It returns
 * null when the text is not JSON, when its method is not exactly "push", or when params is
 * missing.
 */
package com.allevo.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息：JsonRpcRequestHandler广播的{"method","params","node"}
 */
public class PushMessage {

	private int msgType;
	private MessageEntry msg;

	/** 解析广播中的数据，不是推送消息时返回null */
	public static PushMessage parser(String data) {
		try {
			JSONObject json = new JSONObject(data);
			if (!"push".equals(json.optString("method"))) {
				return null;
			}
			// params是消息内容的JSON文本
			JSONObject params = new JSONObject(json.getString("params"));
			PushMessage pushMessage = new PushMessage();
			// msgt is kept here rather than in MessageEntry; a missing msgt gives 0.
			pushMessage.msgType = params.optInt("msgt");
			pushMessage.msg = new MessageEntry(params);
			return pushMessage;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public int getMsgType() {
		return msgType;
	}

	public MessageEntry getMsg() {
		return msg;
	}
}
