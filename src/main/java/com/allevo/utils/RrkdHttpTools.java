/*
 * Builds and sends asynchronous JSON requests through the AsyncHttpClient subtype. Each L-method
 * writes reqName, pdatype "2" and version "1.1.1" into the caller's JSONObject, changing it in
 * place. It attaches the three headers from createCommonHeader and posts to Contacts.url; L7
 * instead posts a multipart form to Contacts.sendUrl. Results arrive at the given response
 * handler.
 */
package com.allevo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.loopj.android.http.RequestParams;
import com.allevo.http.RrkdHttpStringResponse;
import com.allevo.songcanapp.Logger;
import com.allevo.songcanapp.RrkdApplication;
import com.allevo.songcanapp.contact.Contacts;

import java.io.File;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public class RrkdHttpTools {

	private static final String TAG = "RrkdHttpTools";
	
	/**
	 * Picks credentials the same way as HttpUtil.createCommonHeader1: Contacts values when both
	 * are set and not "-1", otherwise the "userInfo" preferences. It then adds UDID from Contacts
	 * with no fallback.
	 */
	public static Header[] createCommonHeader() {
		Header[] headers = new Header[3];
		if (Contacts.USERNAME != null && !Contacts.USERNAME.equals("-1")
				&& Contacts.TOKEN != null && !Contacts.TOKEN.equals("-1")) {
			headers[0] = new BasicHeader("USERNAME", Contacts.USERNAME);
			headers[1] = new BasicHeader("TOKEN", Contacts.TOKEN);

		} else {

			SharedPreferences sp = RrkdApplication.getApplication()
					.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
			headers[0] = new BasicHeader("USERNAME", sp.getString(
					"USER_NAME", ""));
			headers[1] = new BasicHeader("TOKEN", sp.getString("TOKEN",
					""));

		}
		headers[2] = new BasicHeader("UDID", Contacts.UDID);
		return headers;
	}
	
	/**
	 * L10：获取发件人提交的订单
	 * */
	public static void L10_requestGetSendInfo(Context context,
			RrkdHttpClient bbHttpClient, JSONObject json,
			RrkdHttpStringResponse responseHandler) {
		try {
			json.put("reqName", "getSendInfo");
			// Page size is fixed at 5. Keys the caller already set under these names are
			// overwritten.
			json.put("pagesize", "5");
			json.put("pdatype", "2");
			json.put("version", "1.1.1");
			Logger.i(TAG, "param  = " + json.toString());
			Header[] headers = createCommonHeader();

			// The body is encoded explicitly as UTF-8, unlike HttpUtil.sendPost.
			StringEntity se = new StringEntity(json.toString(), "utf-8");
			bbHttpClient.post(context, Contacts.url, headers, se, null,
					responseHandler);

		} catch (Exception e) {
			// A failure before the post is only logged; the handler is never called, so the caller
			// gets no callback.
			e.printStackTrace();
		}
	}
	
	
	/**
	 * L7：寄件人提交寄件订单
	 * */
	public static void L7_requestSendCSOrder(Context context,
			RrkdHttpClient bbHttpClient, JSONObject json, File file,
			RrkdHttpStringResponse responseHandler) {
		try {

			json.put("reqName", "sendCSOrder");

			json.put("pdatype", "2");

			json.put("version", "1.1.1");

			RequestParams params = new RequestParams();
			// The file is added as part "name" only when present. The JSON goes as form field
			// "json", the same part names HttpUtil.sendPostAndFile uses.
			if (file != null) {// 判断是否拍照了
				params.put(
						"name",
						file,
						"application/octet-stream; charset=UTF-8");
			}

			Header[] headers = createCommonHeader();// 创建公共header
			params.put("json", json.toString());

			bbHttpClient.post(context, Contacts.sendUrl, headers, params, null,
					responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
			// Unlike the other L-methods, this one reports a failure to the handler, with status
			// 0.
			responseHandler.onFailure(0, null); // 录音文件读不到：订单没有发出
		}
	}
	
	/**
	 * L14 编号: L14 请求语音uri
	 */
	public static void L14_requestCallOrder(Context context,
			RrkdHttpClient bbHttpClient, JSONObject json,
			RrkdHttpStringResponse responseHandler) {
		try {
			json.put("reqName", SystemConfig.L14);
			json.put("pdatype", "2");
			json.put("version", "1.1.1");
			Logger.i(TAG, "param  = " + json.toString());
			Header[] headers = createCommonHeader();
			StringEntity se = new StringEntity(json.toString(), "utf-8");
			bbHttpClient.post(context, Contacts.url, headers, se, null,
					responseHandler);

		} catch (Exception e) {
			// As in L10, errors are only logged and the handler gets no callback.
			e.printStackTrace();
		}
	}
	
	
	/**
	 * L8：显示取件信息
	 * */
	public static void L8_requestSenderRecallGoods(Context context,
			RrkdHttpClient bbHttpClient, JSONObject json,
			RrkdHttpStringResponse responseHandler) {
		try {
			json.put("reqName", SystemConfig.L8);

			json.put("pdatype", "2");

			json.put("version", "1.1.1");


			Logger.i(TAG, "param  = " + json.toString());
			Header[] headers = createCommonHeader();
			StringEntity se = new StringEntity(json.toString(), "utf-8");
			bbHttpClient.post(context, Contacts.url, headers, se, null,
					responseHandler);

		} catch (Exception e) {
			// Same silent failure as L10 and L14: only a log entry, no handler call.
			e.printStackTrace();
		}
	}
}
