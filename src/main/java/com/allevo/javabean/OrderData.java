/*
 * Holds one order as a set of text fields read from JSON. parseJson is the only code that fills
 * them and the getters only read them, so an instance does not change once built. Every field,
 * including times and phone numbers, stays a string exactly as the server sent it.
 */
package com.allevo.javabean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单
 */
public class OrderData {

	private String goodsid;// 订单id
	private String ordernum;// 订单编号
	private String state;// 订单状态
	private String voiceurl;// 录音地址
	private String voicetime;// 录音时长
	private String sendtime;// 下单时间
	private String orderstime;// 接单时间
	private String pickuptime;// 取货时间
	private String signtime;// 签收时间
	private String recalltime;// 取消时间
	private String losetime;// 过期时间
	private String couriername;// 送餐员
	private String courierphone;// 送餐员电话
	private String customertelephone;// 顾客电话

	/** 解析订单列表 */
	public static ArrayList<OrderData> parseJson(JSONArray jsonArray) throws JSONException {
		// Builds one object per array element, in array order, and an empty array gives an empty
		// list. getJSONObject throws JSONException if an element is not an object, which aborts
		// the whole parse, so a caller never gets a partial list.
		ArrayList<OrderData> list = new ArrayList<OrderData>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject json = jsonArray.getJSONObject(i);
			OrderData data = new OrderData();
			// optString returns an empty string for a missing key, so an order without, say,
			// signtime yields getSigntime() equal to "" rather than null.
			data.goodsid = json.optString("goodsid");
			data.ordernum = json.optString("ordernum");
			data.state = json.optString("state");
			data.voiceurl = json.optString("voiceurl");
			data.voicetime = json.optString("voicetime");
			data.sendtime = json.optString("sendtime");
			data.orderstime = json.optString("orderstime");
			data.pickuptime = json.optString("pickuptime");
			data.signtime = json.optString("signtime");
			data.recalltime = json.optString("recalltime");
			data.losetime = json.optString("losetime");
			data.couriername = json.optString("couriername");
			data.courierphone = json.optString("courierphone");
			data.customertelephone = json.optString("customertelephone");
			list.add(data);
		}
		return list;
	}

	public String getGoodsid() {
		return goodsid;
	}

	public String getOrdernum() {
		return ordernum;
	}

	public String getState() {
		return state;
	}

	public String getVoiceurl() {
		return voiceurl;
	}

	public String getVoicetime() {
		return voicetime;
	}

	public String getSendtime() {
		return sendtime;
	}

	public String getOrderstime() {
		return orderstime;
	}

	public String getPickuptime() {
		return pickuptime;
	}

	public String getSigntime() {
		return signtime;
	}

	public String getRecalltime() {
		return recalltime;
	}

	public String getLosetime() {
		return losetime;
	}

	public String getCouriername() {
		return couriername;
	}

	public String getCourierphone() {
		return courierphone;
	}

	public String getCustomertelephone() {
		return customertelephone;
	}
}
