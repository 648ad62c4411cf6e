/*
 * Robolectric tests for the push layer that need no server. They check that a chat message turned
 * into a push broadcast parses into a PushMessage, and that ping waits for its pong or times out.
 * They also check that a single-login notice shows a dialog, that network changes start the
 * expected service commands and alarms, and which message types PushMsgFilter drops.
 */
package cn.weldetro.jabberd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import cn.weldetro.push.NetworkStatusReceiver;
import cn.weldetro.push.PushService;

import com.allevo.model.PushMessage;
import com.allevo.songcanapp.AppHost;
import com.allevo.songcanapp.RrkdApplication;
import com.allevo.utils.PushMsgFilter;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Request;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.jivesoftware.smack.packet.Message;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The rules the push jobs rest on; no push server needed. */
@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {
	@Rule
	public AppHost host = new AppHost();
	private final Application app = RuntimeEnvironment.getApplication();

	/** what JsonRpcRequestHandler broadcasts for a message with that body */
	private String broadcastFor(String body) throws Exception {
		// A manager built with made-up settings and not connected; here it is used only to
		// construct the request handler.
		XmppConnectionManager conn = new XmppConnectionManager.Builder(app).Host("chat.example").Port(5222)
				.Domain("chat.example").Name("13800000001").Password("x").Source("d").build();
		Message msg = new Message("13800000001@chat.example", Message.Type.chat);
		msg.setFrom("backend@chat.example/backend");
		msg.setBody(body);
		// Cleared first, so an intent left from an earlier call cannot be returned.
		shadowOf(app).clearBroadcastIntents();
		new JsonRpcRequestHandler(conn).processRequest(msg);
		// Polls every 20 ms for up to 5 seconds for the push broadcast and returns its data extra,
		// or null if none arrives in time.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			for (Intent i : shadowOf(app).getBroadcastIntents()) {
				if (i.getAction().equals(PushService.ACTION_PUSH_MESSAGE)) {
					assertEquals(app.getPackageName(), i.getPackage());// for this app alone
					return i.getStringExtra("data");
				}
			}
		}
		return null;
	}

	@Test
	public void pushMessageParsesTheJsonRpcPushBroadcast() throws Exception {
		Map<String, Object> params = new HashMap<>();
		params.put("msg_id", 42);
		params.put("msgt", 7);
		params.put("content", "您的订单已签收");
		params.put("dt", 1);
		params.put("expand", "{\"gid\":\"3\"}");
		long before = System.currentTimeMillis();
		// The request names its method "Push", while parser accepts only "push", so this asserts
		// that the broadcast data carries the method in that form.
		PushMessage m = PushMessage.parser(broadcastFor(new JSONRPC2Request("Push", params, 1).toString()));
		assertEquals(7, m.getMsgType());
		assertEquals(42, m.getMsg().getMsgId());
		assertEquals("您的订单已签收", m.getMsg().getContent());
		assertEquals(1, m.getMsg().getDt());
		assertEquals("{\"gid\":\"3\"}", m.getMsg().getExpand());
		// receiverTime is the local time of parsing, so it cannot be earlier than before.
		assertTrue(m.getMsg().getReceiverTime() >= before);
		// another method, no params, not JSON: no push message
		assertNull(PushMessage.parser(broadcastFor(new JSONRPC2Request("chat", params, 2).toString())));
		assertNull(PushMessage.parser(broadcastFor(new JSONRPC2Request("push", 3).toString())));
		assertNull(PushMessage.parser("hello"));
	}

	@Test
	public void pingWaitsForThePongOrTheTimeout() throws Exception {
		// The PlaceHolder constructor is reached by reflection to get fresh instances.
		Constructor<XmppPingHandler.PlaceHolder> c = XmppPingHandler.PlaceHolder.class.getDeclaredConstructor();
		c.setAccessible(true);
		XmppPingHandler.PlaceHolder answered = c.newInstance();
		new Thread(() -> {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
			answered.pong();
		}).start();
		long start = System.currentTimeMillis();
		// A second thread calls pong after 200 ms, so ping must return well before its 10-second
		// timeout.
		answered.ping(10000);
		assertTrue(System.currentTimeMillis() - start < 5000);
		XmppPingHandler.PlaceHolder early = c.newInstance();
		early.pong();
		early.ping(10000);// the pong came first: no wait
		start = System.currentTimeMillis();
		try {
			// With no pong, ping throws TimeoutException, and only after waiting at least the full
			// 300 ms.
			c.newInstance().ping(300);
			fail();
		} catch (TimeoutException e) {
			assertTrue(System.currentTimeMillis() - start >= 300);
		}
		try {
			// A zero timeout also ends in TimeoutException, so 0 does not mean wait forever.
			c.newInstance().ping(0);
			fail();
		} catch (TimeoutException e) {
		}
		// with no connection there is nothing to wait for
		XmppConnectionManager conn = new XmppConnectionManager.Builder(app).Host("chat.example").Port(5222)
				.Domain("chat.example").Name("13800000001").Password("x").Source("d").build();
		try {
			conn.pingAndWaitPong(10000);
			fail();
		} catch (IllegalStateException e) {
			assertEquals("connection is down", e.getMessage());
		}
	}

	@Test
	public void singleLoginStopsPushAndTellsTheUser() {
		RrkdApplication.getApplication().getRrkdMsgPlayer().DisplaySingleLogin();
		// Idles the main looper so work queued there by the call runs before the dialog is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您的帐号已在其他设备登录"));
	}

	/**
	 * Sets the active network, subscriber id and network type, then sends a connectivity broadcast
	 * to NetworkStatusReceiver. It returns the services that were started, in order. Each entry is
	 * the action without its package prefix plus any network_strategy extra, so a strategy change
	 * with extra 3 reads "CHANGE_NETWORK_STRATEGY3".
	 */
	private List<String> onNetwork(NetworkInfo info, String imsi, int networkType) {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId(imsi);
		shadowOf(tm).setNetworkType(networkType);
		new NetworkStatusReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		List<String> started = new ArrayList<>();
		// getNextStartedService removes each intent it returns, so calls do not see each other's
		// services.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			started.add(i.getAction().replace("cn.weldetro.push.", "") + (i.hasExtra("network_strategy") ? i.getIntExtra("network_strategy", 0) : ""));
		}
		return started;
	}

	/** a connected network as Android describes it */
	private static NetworkInfo net(String typeName) {
		NetworkInfo i = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 0, 0, true, NetworkInfo.State.CONNECTED);
		// NetworkInfo has no public setter for its type name, so the field is set by reflection.
		ReflectionHelpers.setField(i, "mTypeName", typeName);
		return i;
	}

	@Test
	public void networkChangeSwitchesTheStrategy() {
		String wifi = "WIFI", mobile = "MOBILE";
		// Each row fixes the expected outcome for one combination of network type name, subscriber
		// id and radio type. Every connected case starts a strategy change and then a ping; no
		// network only pauses.
		assertEquals(List.of("CHANGE_NETWORK_STRATEGY3", "PING"), onNetwork(net(wifi), "460030000000001", TelephonyManager.NETWORK_TYPE_CDMA));
		assertEquals(List.of("CHANGE_NETWORK_STRATEGY1", "PING"), onNetwork(net(mobile), "460030000000001", TelephonyManager.NETWORK_TYPE_CDMA));
		assertEquals(List.of("CHANGE_NETWORK_STRATEGY2", "PING"), onNetwork(net(mobile), "460010000000001", TelephonyManager.NETWORK_TYPE_UMTS));
		assertEquals(List.of("CHANGE_NETWORK_STRATEGY3", "PING"), onNetwork(net(mobile), "460010000000001", TelephonyManager.NETWORK_TYPE_GPRS));
		assertEquals(List.of("CHANGE_NETWORK_STRATEGY3", "PING"), onNetwork(net(mobile), "460000000000001", TelephonyManager.NETWORK_TYPE_LTE));
		assertEquals(List.of("PAUSE"), onNetwork(null, null, TelephonyManager.NETWORK_TYPE_UNKNOWN));
		// the service sets its PING and KEEPALIVE alarms anew on each switch: one of each, every 3 minutes
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ServiceController<PushService> s = Robolectric.buildService(PushService.class).create();
		// For each of the three strategies, the scheduled alarms must be exactly one KEEPALIVE and
		// one PING, both every 180000 ms. So a switch replaces the alarms instead of adding to
		// them.
		for (int strategy : new int[] { PushService.NORMAL, PushService.UNSTABLE_FAST, PushService.STABLE_SLOW }) {
			s.withIntent(new Intent(PushService.ACTION_CHANGE_NETWORK_STRATEGY).putExtra("network_strategy", strategy)).startCommand(0, strategy);
			List<String> set = new ArrayList<>();
			for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
				set.add(shadowOf(a.operation).getSavedIntent().getAction() + " " + a.interval);
			}
			// Sorted so the check does not depend on the order in which the alarms were set.
			set.sort(null);
			assertEquals(List.of("cn.weldetro.push.intent.KEEPALIVE 180000", "cn.weldetro.push.intent.PING 180000"), set);
		}
		s.destroy();
		// Destroying the service cancels both alarms.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void pushMsgFilterDropsWhiteListedTypesUnlessBlackListed() throws Exception {
		Constructor<PushMsgFilter> c = PushMsgFilter.class.getDeclaredConstructor();
		c.setAccessible(true);
		PushMsgFilter f = c.newInstance();// not the app's own: its lists stay as they are
		assertFalse(f.filter(7));// nothing listed, before login(): every type passes
		f.login();
		// A false result means the type passes, as the assertion above shows. After login an
		// unlisted type such as 7 no longer passes, and after logout it passes again.
		assertTrue(f.filter(7));
		f.logout();
		assertFalse(f.filter(7));
		f.white(new ArrayList<>(List.of(7, 4)));
		f.black(new ArrayList<>(List.of(4)));
		// With 7 and 4 white-listed and 4 black-listed, 7 is dropped even while logged out, 4
		// passes, and an unlisted 1 passes until login.
		assertTrue(f.filter(7));
		assertFalse(f.filter(4));// black wins
		assertFalse(f.filter(1));
		f.login();
		assertTrue(f.filter(1));
	}
}
