/*
 * Runs the push connection against a live XMPP server. The Mic shadow gives each recording a
 * header so voice orders can be sent. A creation listener, added before each test and removed
 * after, records every XMPPConnection the JVM makes and every packet sent or received on it. xmpp
 * and connectedAs pick the app's connection out of that record. statuses reads PushService's
 * status broadcasts, and alarm fires the app's scheduled alarms by action.
 */
package com.allevo.songcanapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;

import cn.weldetro.jabberd.XmppConnectionManager;
import cn.weldetro.jabberd.exception.AuthFailureException;
import cn.weldetro.push.AlarmReceiver;
import cn.weldetro.push.PushService;

import com.allevo.service.MessageService;
import com.allevo.songcanapp.contact.Contacts;
import com.allevo.stub.Backend;
import com.allevo.utils.MD5Utils;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The push jobs against the running prosody (bash stubs/with-prosody.sh). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushTest.Mic.class)
public class PushTest {
	@Rule
	public AppHost host = new AppHost();

	/** the microphone: the recorder's file gets sound */
	@Implements(MediaRecorder.class)
	public static class Mic extends ShadowMediaRecorder {
		@Override
		@Implementation
		protected void start() {
			// Starts the shadow first, then writes to its output path. The IOException is rethrown
			// unchecked because the overridden start declares no checked exception.
			super.start();
			try {
				Files.write(Paths.get(getOutputPath()), "#!AMR\n".getBytes());
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** every XMPP connection made in this JVM, watched on the wire */
	private final List<XMPPConnection> made = new CopyOnWriteArrayList<>();
	/**
	 * Connections add packets from their own threads while the test thread streams over these
	 * lists. Copy-on-write lets both happen without a ConcurrentModificationException.
	 */
	private final List<Packet> sent = new CopyOnWriteArrayList<>(), received = new CopyOnWriteArrayList<>();
	private final ConnectionCreationListener watch = c -> {
		made.add((XMPPConnection) c);
		c.addPacketSendingListener(sent::add, null);
		c.addPacketListener(received::add, null);
	};

	@Before
	public void watch() {
		Connection.addConnectionCreationListener(watch);
	}

	@After
	public void unwatch() {
		Connection.removeConnectionCreationListener(watch);
	}

	/** the app's live connection: logged in as USER_NAME@chat.example/<device id> */
	private XMPPConnection xmpp(String mobile) {
		// Searches from the newest, so after a reconnect the new connection is found first. It
		// needs the full address with DEVICE_ID as resource, and an authenticated connection.
		for (int i = made.size() - 1; i >= 0; i--) {
			if ((mobile + "@chat.example/" + AppHost.DEVICE_ID).equals(made.get(i).getUser()) && made.get(i).isAuthenticated()) {
				return made.get(i);
			}
		}
		return null;
	}

	private boolean connectedAs(String mobile) {
		// Also needs PushService's own current connection to be connected, within 30 s of idling.
		return host.idleUntil(() -> xmpp(mobile) != null && PushService.getCurrentConnection().isConnected(), 30000);
	}

	/** the connection statuses PushService broadcast */
	private List<Boolean> statuses() {
		// Every broadcast since the start, in order, so a subList from an earlier size gives only
		// the later statuses.
		return shadowOf(AppHost.app()).getBroadcastIntents().stream().filter(i -> i.getAction().equals(PushService.ACTION_CONNECTION_STATUS))
				.map(i -> i.getBooleanExtra("status", false)).collect(Collectors.toList());
	}

	/** the showing dialog that is not a spinner, or null */
	private static AlertDialog messageDialog() {
		// ProgressDialog is an AlertDialog, so it is filtered out. getShownDialogs also keeps
		// dialogs that have been closed, hence the isShowing check.
		return (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && !(d instanceof ProgressDialog)).findFirst().orElse(null);
	}

	/** the system fires the app's alarm with that action */
	private void alarm(String action) {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
			// Fires every scheduled alarm whose PendingIntent carries this action.
			if (shadowOf(a.operation).getSavedIntent().getAction().equals(action)) {
				alarms.fireAlarm(a);
			}
		}
	}

	@Test
	public void registeringConnectsAsTheShopOnThisDevice() throws Exception {
		host.register("13800000051");
		assertTrue(connectedAs("13800000051"));
		assertTrue(xmpp("13800000051").isSecureConnection());// TLS before the login
		assertTrue(host.idleUntil(() -> statuses().contains(true), 5000));
	}

	@Test
	public void startWithSavedLoginConnects() throws Exception {
		Backend.reset();
		host.launch();
		host.waitFor(LoginActivity.class);
		// an earlier run registered and logged in, and saved the login as LoginActivity does
		String mobile = "13800000055", pwd = MD5Utils.MD5("secret1");
		AppHost.account(mobile, "secret1", "老王餐馆", "成都", "青羊区", "人民南路一段86号");
		// The API login returns JSON with a token. Saving it with IsAuto set is what lets the
		// second launch reach the main screen without the login screen.
		String token = new org.json.JSONObject(AppHost.api(false, "login", "username", mobile, "pwd", pwd)).getString("token");
		AppHost.app().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putBoolean("IsAuto", true)
				.putString("USER_NAME", mobile).putString("PASSWORD", pwd).putString("TOKEN", token).commit();
		// The login screen is finished before relaunching, so waitFor sees the new start.
		host.current.finish();
		host.launch();
		host.waitFor(MainActivity_sliding.class);
		assertTrue(connectedAs(mobile));
	}

	@Test
	public void courierUpdateGivesNotificationDialogAndFreshList() throws Exception {
		MainActivity_sliding main = host.register("13800000052");
		assertTrue(host.idleUntil(() -> AppHost.texts(main.getWindow().getDecorView()).contains("进行中：0单；已签收：0单！"), 20000));
		View ding = main.findViewById(R.id.ding);
		ding.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// A 1200 ms hold, longer than 1 s, so the release makes an order.
		host.idle(1200);
		ding.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertTrue(host.idleUntil(() -> AppHost.texts(main.getWindow().getDecorView()).contains("等待接单"), 20000));
		assertTrue(connectedAs("13800000052"));
		// a message that is not JSON-RPC is ignored
		ConnectionConfiguration plain = new ConnectionConfiguration(Contacts.XMPP_SERVER_NAME, Contacts.XMPP_SERVER_PORT);
		plain.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection other = new XMPPConnection(plain);
		other.connect();
		other.login("13800000052", MD5Utils.MD5("secret1"), "other");
		Message hello = new Message(xmpp("13800000052").getUser(), Message.Type.chat);
		hello.setBody("hello");
		other.sendPacket(hello);
		assertTrue(host.idleUntil(() -> received.stream().anyMatch(p -> p instanceof Message && "hello".equals(((Message) p).getBody())), 10000));
		other.disconnect();

		Backend.accept("1", "张师傅", "13900000001");
		NotificationManager nm = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The backend accept causes the push; exactly one notification is awaited.
		assertTrue(host.idleUntil(() -> shadowOf(nm).size() == 1, 20000));
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		String content = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
		assertEquals("您有新的消息", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertTrue(content, content.matches("您的订单\\d+已被配送员张师傅接单"));
		// Reads the private SoundPool of the app's media helper by reflection to check that
		// R.raw.didi was played.
		assertTrue(shadowOf((SoundPool) ReflectionHelpers.getField(RrkdApplication.getApplication().getRrkdMediaPlay(), "mSoundPool")).wasResourcePlayed(R.raw.didi));
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		// Tapping the notification must open MainActivity_sliding.
		assertEquals(MainActivity_sliding.class.getName(), AppHost.app().getPackageManager().resolveActivity(tap, 0).activityInfo.name);
		// the list reloads under the message: its spinner may be the newest dialog
		assertTrue(host.idleUntil(() -> messageDialog() != null, 20000));
		AlertDialog dialog = messageDialog();
		assertEquals("消息", shadowOf(dialog).getTitle().toString());
		assertEquals(content, shadowOf(dialog).getMessage().toString());
		assertTrue(host.idleUntil(() -> AppHost.texts(main.getWindow().getDecorView()).containsAll(List.of("等待取货", "张师傅")), 20000));
		assertEquals(1, shadowOf(AppHost.app()).getBroadcastIntents().stream().filter(i -> i.getAction().equals(PushService.ACTION_PUSH_MESSAGE)).count());
		// MessageService must stop itself once the message is handled.
		assertTrue(host.idleUntil(() -> shadowOf(host.service(MessageService.class)).isStoppedBySelf(), 5000));// its work done
	}

	@Test
	public void refusedLoginClosesItsConnection() throws Exception {
		// Builds a connection manager directly with a wrong password. connect must throw
		// AuthFailureException, and the private connection must then be closed.
		XmppConnectionManager conn = new XmppConnectionManager.Builder(AppHost.app()).Host(Contacts.XMPP_SERVER_NAME).Port(Contacts.XMPP_SERVER_PORT)
				.Domain(Contacts.XMPP_SERVER_NAME).Name("13800000056").Password("wrong").Source(AppHost.DEVICE_ID).build();
		try {
			conn.connect();
			fail();
		} catch (AuthFailureException e) {
			assertFalse(((XMPPConnection) ReflectionHelpers.getField(conn, "connection")).isConnected());
		}
	}

	@Test
	public void pingKeepaliveAndNetworkChangeKeepItConnected() throws Exception {
		host.register("13800000053");
		assertTrue(connectedAs("13800000053"));
		XMPPConnection first = xmpp("13800000053");
		host.idle(5500);// PushService pings no sooner than 5 s after connecting or the last pong
		alarm(AlarmReceiver.ACTION_KEEPALIVE);
		assertTrue(host.idleUntil(() -> sent.stream().anyMatch(p -> " ".equals(p.toXML())), 10000));// whitespace keep-alive
		alarm(AlarmReceiver.ACTION_PING);
		assertTrue(host.idleUntil(() -> received.stream().anyMatch(p -> p instanceof IQ && "ping".equals(p.getPacketID())
				&& ((IQ) p).getType() == IQ.Type.RESULT), 15000));// its pong
		// the network goes: the pings get no answer; it comes back: strategy and ping, which reconnects
		int n = statuses().size();
		// Rewrites the id of each outgoing ping to "lost", so the server's replies no longer match
		// and the app gets no pong.
		first.addPacketInterceptor(p -> p.setPacketID("lost"), p -> "ping".equals(p.getPacketID()));
		ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network and a connectivity broadcast act as losing the network.
		shadowOf(cm).setActiveNetworkInfo(null);
		AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		host.idle(5500);// past the last pong's 5 s
		// ShadowNetworkInfo.newInstance takes no type name, so mTypeName is set by reflection to
		// make this look like Wi-Fi.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(cm).setActiveNetworkInfo(wifi);
		AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Waits for a different authenticated connection for the same account, within 60 s.
		assertTrue(host.idleUntil(() -> xmpp("13800000053") != first && xmpp("13800000053") != null, 60000));
		assertFalse(first.isConnected());
		assertEquals(3, sent.stream().filter(p -> "lost".equals(p.getPacketID())).count());// 3 tries of 10 s each
		// Since the network went away, PushService must have reported first disconnected, then
		// connected.
		assertTrue(host.idleUntil(() -> statuses().subList(n, statuses().size()).equals(List.of(false, true)), 5000));
	}

	@Test
	public void logoutStopsPushUntilTheNextLogin() throws Exception {
		host.register("13800000054");
		assertTrue(connectedAs("13800000054"));
		XMPPConnection first = xmpp("13800000054");
		host.click(R.id.iv_showNav);
		host.click(R.id.tv_logout);
		// Confirms the logout dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.waitFor(LoginActivity.class);
		assertTrue(host.idleUntil(() -> !first.isConnected(), 10000));
		// the stopped service is not started again: nothing set up again
		assertNull(host.service(PushService.class));
		assertTrue(shadowOf((AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
		// the next log in connects again
		host.type(R.id.ed_username, "13800000054");
		host.type(R.id.et_password, "secret1");
		host.click(R.id.bt_login);
		host.waitFor(MainActivity_sliding.class);
		// The login must make a new connection, not revive the old one.
		assertTrue(host.idleUntil(() -> xmpp("13800000054") != null && xmpp("13800000054") != first, 30000));
	}
}
