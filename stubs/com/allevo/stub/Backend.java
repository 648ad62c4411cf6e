/*
 * 商户 HTTP 后台（Contacts.url、Contacts.sendUrl）的替身：127.0.0.1 上的小 HTTP 服务，
 * 帐号、短信验证码、订单、常用收货地址和上传的语音都存在内存里，按 App 的请求作答。
 * 也替代短信网关（lastCode）、配送员那一端（accept / pickUp / sign）和后台经 XMPP
 * （本机 prosody，JSON-RPC 2.0 的 push 请求）向商户推送的消息，并给商户开 XMPP 帐号。
 */
package com.allevo.stub;

import com.allevo.songcanapp.contact.Contacts;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Request;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend {
	/** androidVersion 答的最新版本名 */
	public static String versionName = "1.1.1";

	private static final String PUSHER = "backend";// 后台自己的 XMPP 帐号（名和密码）
	private static final List<String> NEED_LOGIN = Arrays.asList("pdaLoginOut", "modifyPwd",
			"getBusinessDetail", "modifyAccount", "myService", "getReceiveAddress", "addReceiveAddress",
			"getSendInfo", "sendCSOrder", "callOrder", "senderRecallGoods");

	static class Account {
		String id, mobile, pwd, bname, city, district, address, token;
		long regtime;
		List<String> addresses = new ArrayList<String>();
	}

	static class Order {
		Account shop;
		String goodsid, ordernum, state = "0", voicetime, couriername = "", courierphone = "";
		long sendtime, orderstime, pickuptime, signtime, recalltime;
		double lon, lat;
		byte[] voice;
	}

	private static HttpServer server;
	private static String base;
	private static XMPPConnection pusher;
	private static long msgId = System.currentTimeMillis();
	private static final Random random = new Random();
	private static final Map<String, Account> accounts = new LinkedHashMap<String, Account>();// 登录名（手机号） -> 帐号
	private static final Map<String, String> codes = new HashMap<String, String>();// 手机号 -> 验证码
	private static final List<Order> orders = new ArrayList<Order>();
	private static int lastId, lastGoodsId;

	/** 启动（只启动一次），把 Contacts.url / sendUrl 指过来，返回根地址 */
	public static synchronized String start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", Backend::handle);
			server.start();
			base = "http://127.0.0.1:" + server.getAddress().getPort();
		}
		Contacts.url = base + "/api";
		Contacts.sendUrl = base + "/upload";
		return base;
	}

	/** 清空状态，也删掉开过的商户 XMPP 帐号 */
	public static synchronized void reset() {
		for (Account a : accounts.values()) {
			xmppAccount(a.mobile, a.pwd, null);
		}
		accounts.clear();
		codes.clear();
		orders.clear();
		lastId = 0;
		lastGoodsId = 0;
	}

	/** 短信网关：最近发给该手机号的验证码 */
	public static synchronized String lastCode(String mobile) {
		return codes.get(mobile);
	}

	/** 配送员接单 */
	public static synchronized void accept(String goodsid, String courierName, String courierPhone) {
		Order o = order(goodsid);
		o.state = "1";
		o.couriername = courierName;
		o.courierphone = courierPhone;
		o.orderstime = System.currentTimeMillis();
		push(o, "您的订单" + o.ordernum + "已被配送员" + courierName + "接单");
	}

	/** 配送员取货 */
	public static synchronized void pickUp(String goodsid) {
		Order o = order(goodsid);
		o.state = "2";
		o.pickuptime = System.currentTimeMillis();
		push(o, "配送员" + o.couriername + "已取走订单" + o.ordernum);
	}

	/** 顾客签收 */
	public static synchronized void sign(String goodsid) {
		Order o = order(goodsid);
		o.state = "3";
		o.signtime = System.currentTimeMillis();
		push(o, "您的订单" + o.ordernum + "已签收");
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		InputStream in = ex.getRequestBody();
		byte[] body = in.readAllBytes();
		byte[] out;
		String type = "application/json; charset=UTF-8";
		try {
			if (path.startsWith("/voice/")) {
				out = order(path.substring(7, path.lastIndexOf('.'))).voice;
				type = "audio/amr";
			} else {
				JSONObject p;
				byte[] voice = null;
				if (path.equals("/upload")) {
					// multipart：json 段和文件段 name
					String ct = ex.getRequestHeaders().getFirst("Content-Type");
					String all = new String(body, StandardCharsets.ISO_8859_1);
					String json = "{}";
					for (String part : all.split(Pattern.quote("--" + ct.substring(ct.indexOf("boundary=") + 9)))) {
						int h = part.indexOf("\r\n\r\n");
						if (h < 0) {
							continue;
						}
						byte[] content = part.substring(h + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
						if (part.substring(0, h).contains("name=\"json\"")) {
							json = new String(content, StandardCharsets.UTF_8);
						} else if (part.substring(0, h).contains("name=\"name\"")) {
							voice = content;
						}
					}
					p = new JSONObject(json);
				} else {
					p = new JSONObject(new String(body, StandardCharsets.UTF_8));
				}
				out = api(p, ex.getRequestHeaders().getFirst("USERNAME"), ex.getRequestHeaders().getFirst("TOKEN"), voice)
						.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static synchronized JSONObject api(JSONObject p, String username, String token, byte[] voice)
			throws JSONException, IOException {
		String req = p.optString("reqName");
		Account me = accounts.get(username);
		if (me != null && (me.token == null || !me.token.equals(token))) {
			me = null;
		}
		if (me == null && NEED_LOGIN.contains(req)) {
			return fail("登录已失效，请重新登录");
		}
		JSONObject r = new JSONObject();
		r.put("success", "true");
		String mobile = p.optString("mobile");
		Account a = accounts.get(mobile);
		switch (req) {
		case "androidVersion":
			r.put("name", versionName);
			r.put("version", versionName);
			r.put("downloadpath", base + "/download/songcanapp_" + versionName + ".apk");
			r.put("remark", "新版本 " + versionName);
			break;
		case "getBusinessCircle":
			InputStream in = Backend.class.getResourceAsStream("/business_circle.json");
			r.put("data", new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
			in.close();
			break;
		case "getModifyMobileCode":
			if (a == null) {
				return fail("该手机号未注册");
			}
			// 接着发验证码
		case "getMobileCode":
			String code = String.valueOf(100000 + random.nextInt(900000));
			codes.put(mobile, code);
			System.out.println("短信验证码 " + mobile + " : " + code);
			break;
		case "reg":
			if (!p.optString("code").equals(codes.get(mobile))) {
				return fail("验证码错误");
			}
			if (a != null) {
				return fail("该手机号已注册");
			}
			codes.remove(mobile);
			a = new Account();
			a.id = String.valueOf(++lastId);
			a.mobile = mobile;
			a.pwd = p.optString("pwd");
			a.bname = decode(p, "bname");
			a.city = decode(p, "city");
			a.district = decode(p, "district");
			a.address = decode(p, "address");
			a.regtime = System.currentTimeMillis();
			accounts.put(mobile, a);
			xmppAccount(mobile, null, a.pwd);
			break;
		case "login":
			a = accounts.get(p.optString("username"));
			if (a == null || !a.pwd.equals(p.optString("pwd"))) {
				return fail("用户名或密码错误");
			}
			a.token = UUID.randomUUID().toString().replace("-", "");
			r.put("uid", a.id);
			r.put("token", a.token);
			r.put("businessid", a.id);
			r.put("name", a.mobile);
			r.put("bname", a.bname);
			r.put("mobile", a.mobile);
			break;
		case "pdaLoginOut":
			me.token = null;
			break;
		case "modifyUserPwd":
			if (a == null || !p.optString("mobilecode").equals(codes.get(mobile))) {
				return fail("验证码错误");
			}
			codes.remove(mobile);
			xmppAccount(mobile, a.pwd, p.optString("pwd"));
			a.pwd = p.optString("pwd");
			break;
		case "modifyPwd":
			if (!me.pwd.equals(p.optString("oldpwd"))) {
				return fail("原密码错误");
			}
			xmppAccount(me.mobile, me.pwd, p.optString("pwd"));
			me.pwd = p.optString("pwd");
			break;
		case "getBusinessDetail":
			r.put("businessname", me.bname);
			r.put("province", "");
			r.put("city", me.city);
			r.put("district", me.district);
			r.put("address", me.address);
			break;
		case "modifyAccount":
			me.bname = decode(p, "bname");
			me.city = decode(p, "city");
			me.district = decode(p, "district");
			me.address = decode(p, "address");
			break;
		case "myService":
			// 接单数、配送员为签收的订单走过的路（相邻两单下单位置之间的距离之和，公里）、
			// 从取货到签收的分钟数之和、审核（注册）日期
			int respond = 0;
			long minutes = 0;
			double km = 0;
			Order prev = null;
			for (Order o : orders) {
				if (o.shop == me && o.orderstime > 0) {
					respond++;
				}
				if (o.shop == me && o.signtime > 0) {
					minutes += (o.signtime - o.pickuptime) / 60000;
					if (prev != null) {
						km += distance(prev, o);
					}
					prev = o;
				}
			}
			r.put("respondNum", String.valueOf(respond));
			r.put("dstance", String.format("%.1f", km));
			r.put("timesaver", String.valueOf(minutes));
			r.put("auditTime", new SimpleDateFormat("yyyy-MM-dd").format(new Date(me.regtime)));
			break;
		case "getReceiveAddress":
			JSONArray list = new JSONArray();
			for (String s : me.addresses) {
				list.put(new JSONObject().put("address", s));
			}
			r.put("data", list);
			break;
		case "addReceiveAddress":
			me.addresses.add(decode(p, "address"));
			break;
		case "getSendInfo":
			// time 是 App 选的日期（MM月dd日，没给就是今天）：只列那天下的单，新的在前
			SimpleDateFormat day = new SimpleDateFormat("MM月dd日");
			String time = p.optString("time", day.format(new Date()));
			List<Order> mine = new ArrayList<Order>();
			int countin = 0, contover = 0;
			for (int i = orders.size() - 1; i >= 0; i--) {
				Order o = orders.get(i);
				if (o.shop == me && day.format(new Date(o.sendtime)).equals(time)) {
					mine.add(o);
					if (o.state.equals("3")) {
						contover++;
					} else if ("012".contains(o.state)) {
						countin++;
					}
				}
			}
			int size = Integer.parseInt(p.optString("pagesize", "5"));
			int index = Integer.parseInt(p.optString("pageindex", "1"));
			JSONArray data = new JSONArray();
			for (int i = (index - 1) * size; i < mine.size() && i < index * size; i++) {
				data.put(json(mine.get(i)));
			}
			r.put("data", data);
			r.put("pagecount", (mine.size() + size - 1) / size);
			r.put("pageindex", index);
			r.put("countin", String.valueOf(countin));
			r.put("contover", String.valueOf(contover));
			r.put("time", time);
			break;
		case "sendCSOrder":
			Order o = new Order();
			o.shop = me;
			o.goodsid = String.valueOf(++lastGoodsId);
			o.sendtime = System.currentTimeMillis();
			o.ordernum = new SimpleDateFormat("yyyyMMdd").format(new Date(o.sendtime)) + String.format("%04d", lastGoodsId);
			o.voicetime = p.optString("voicetime");
			o.lon = p.optDouble("lon");
			o.lat = p.optDouble("lat");
			o.voice = voice;
			orders.add(o);
			r = json(o).put("success", "true");
			break;
		case "callOrder":
			if (!order(p.optString("goodsid")).state.equals("0")) {
				return fail("订单已被接单，无需催单");
			}
			break;
		case "senderRecallGoods":
			o = order(p.optString("goodsid"));
			if (!o.state.equals("0")) {
				return fail("订单不是等待接单状态，无法取消订单");
			}
			o.state = "4";
			o.recalltime = System.currentTimeMillis();
			break;
		default:
			return fail("未知请求 " + req);
		}
		return r;
	}

	private static JSONObject fail(String msg) throws JSONException {
		return new JSONObject().put("success", "false").put("msg", msg);
	}

	/** HttpUtil 发来的中文值是 URL 编码的 */
	private static String decode(JSONObject p, String key) throws IOException {
		return URLDecoder.decode(p.optString(key), "UTF-8");
	}

	private static Order order(String goodsid) {
		for (Order o : orders) {
			if (o.goodsid.equals(goodsid)) {
				return o;
			}
		}
		return null;
	}

	private static JSONObject json(Order o) throws JSONException {
		return new JSONObject().put("goodsid", o.goodsid).put("ordernum", o.ordernum).put("state", o.state)
				.put("voiceurl", base + "/voice/" + o.goodsid + ".amr").put("voicetime", o.voicetime)
				.put("sendtime", time(o.sendtime)).put("orderstime", time(o.orderstime))
				.put("pickuptime", time(o.pickuptime)).put("signtime", time(o.signtime))
				.put("recalltime", time(o.recalltime)).put("losetime", "")
				.put("couriername", o.couriername).put("courierphone", o.courierphone)
				.put("customertelephone", o.shop.mobile);
	}

	/** 列表按天列出，时间只给时分秒（同 OrderDetailsActivity 的 HH:mm:ss）；没发生的给空串 */
	private static String time(long t) {
		return t == 0 ? "" : new SimpleDateFormat("HH:mm:ss").format(new Date(t));
	}

	private static double distance(Order a, Order b) {
		double dLat = Math.toRadians(b.lat - a.lat), dLon = Math.toRadians(b.lon - a.lon);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(h));
	}

	/** 与 XmppConnectionManager 相同的连接配置（不用 SASL，即 jabber:iq:auth 登录） */
	private static XMPPConnection xmpp() {
		ConnectionConfiguration c = new ConnectionConfiguration(Contacts.XMPP_SERVER_NAME,
				Contacts.XMPP_SERVER_PORT, Contacts.XMPP_SERVER_NAME);
		c.setSecurityMode(SecurityMode.required);
		c.setSASLAuthenticationEnabled(false);
		c.setRosterLoadedAtLogin(false);
		c.setTruststorePassword(null);
		c.setTruststoreType(null);
		c.setTruststorePath(null);
		c.setReconnectionAllowed(false);
		c.setSendPresence(false);
		return new XMPPConnection(c);
	}

	/** 商户的 XMPP 帐号：oldPwd 为空则开户，pwd 为空则销户，否则改密码 */
	private static void xmppAccount(String mobile, String oldPwd, String pwd) {
		XMPPConnection x = xmpp();
		try {
			x.connect();
			if (oldPwd == null) {
				new AccountManager(x).createAccount(mobile, pwd);
			} else {
				x.login(mobile, oldPwd, PUSHER);
				if (pwd == null) {
					new AccountManager(x).deleteAccount();
				} else {
					new AccountManager(x).changePassword(pwd);
				}
			}
		} catch (XMPPException e) {
			e.printStackTrace();
		} finally {
			x.disconnect();
		}
	}

	/** 以 JSON-RPC 2.0 的 push 请求（msgt 7：餐送消息）推给商户 */
	private static void push(Order o, String content) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("msg_id", ++msgId);
		params.put("msgt", 7);
		params.put("content", content);
		params.put("dt", 1);
		params.put("gid", o.goodsid);
		params.put("gn", o.ordernum);
		params.put("mb", o.courierphone);
		Message m = new Message(o.shop.mobile + "@" + Contacts.XMPP_SERVER_NAME, Message.Type.chat);
		m.setBody(new JSONRPC2Request("push", params, msgId).toString());
		try {
			if (pusher == null || !pusher.isAuthenticated()) {
				pusher = xmpp();
				pusher.connect();
				try {
					new AccountManager(pusher).createAccount(PUSHER, PUSHER);
				} catch (XMPPException e) {
					// 帐号已在
				}
				pusher.login(PUSHER, PUSHER, PUSHER);
			}
			pusher.sendPacket(m);
		} catch (XMPPException e) {
			e.printStackTrace();
		}
	}
}
