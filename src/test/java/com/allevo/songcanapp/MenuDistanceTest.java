/*
 * Robolectric tests that drive the app as a user would, through AppHost, against the stub Backend.
 * Most tests call Backend.reset() and then login(). login() launches the app, registers a shop
 * through the backend API, and signs in on the login screen. The test then waits for the next
 * screen. The helpers measure() and openDis() work the distance screen. back() presses back under
 * a SecurityManager that turns the app's System.exit into an exception. The CardFlip test stands
 * apart: it builds a bare activity and checks the flip callbacks.
 */
package com.allevo.songcanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.allevo.model.Address;
import com.allevo.stub.Backend;
import com.allevo.utils.MD5Utils;
import com.allevo.utils.RrkdLocationManager;
import com.baidu.navisdk.ui.routeguide.subview.a.CardFlip;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test gets a fresh app. The AppHost rule destroys the app's services and clears the
 * RrkdLocationManager statics after each test.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuDistanceTest {
	@Rule
	public AppHost host = new AppHost();

	/** a shop registered through the backend's API, then logged in through the login screen */
	private void login(String bname) throws Exception {
		// failedLogoutTellsWhyAndTakesTheSpinnerDown logs in again with this literal number
		// through the API, so the two must match.
		String mobile = "13800000001";
		// AppHost.launch starts the Backend. account() sends API requests, so it can only come
		// after launch.
		host.launch();
		host.waitFor(LoginActivity.class);
		AppHost.account(mobile, "secret1", bname, "杭州", "西湖区", "天城路1号");
		host.type(R.id.ed_username, mobile);
		host.type(R.id.et_password, "secret1");
		// click idles only 100 ms. Callers wait for the next screen themselves.
		host.click(R.id.bt_login);
	}

	private String text(int id) {
		return ((TextView) host.current.findViewById(id)).getText().toString();
	}

	/** 测算距离 to that destination */
	private void measure(String destination) {
		host.type(R.id.et_destination, destination);
		// Clears earlier toasts, so the assertions and showedToast checks see only toasts from
		// this measurement.
		ShadowToast.reset();
		host.click(R.id.bt_csjl);
	}

	private Dis openDis() {
		host.click(R.id.tv_distinct);
		Dis dis = host.waitFor(Dis.class);
		// Dis fills tv_position2 after it opens. Later assertions on it need it non-empty first.
		assertTrue(host.idleUntil(() -> text(R.id.tv_position2).length() > 0, 20000));
		return dis;
	}

	@Test
	public void sideMenuShowsShopAndVersionAndOpensEachScreen() throws Exception {
		Backend.reset();
		login("杭州东站好吃的快餐店");
		MainActivity_sliding main = host.waitFor(MainActivity_sliding.class);
		View menu = main.findViewById(R.id.menu_frame);
		// AppHost.texts skips views that are not VISIBLE, so a closed menu yields an empty list.
		assertTrue(AppHost.texts(menu).isEmpty());
		host.click(R.id.iv_showNav);
		// The 10-character shop name appears as its first 7 characters plus "..." in parentheses.
		// The version shown is Backend.versionName's default, 1.1.1.
		assertEquals(List.of("(杭州东站好吃的...)", "测距离", "我的服务", "我的资料", "修改密码", "退出登录", "版本号：V 1.1.1"),
				AppHost.texts(menu));
		host.click(R.id.iv_showNav);
		assertTrue(AppHost.texts(menu).isEmpty());
		// A third toggle reopens the menu for the item loop below.
		host.click(R.id.iv_showNav);
		// the backend names the app's own version: no update screen
		assertTrue(host.current == main);
		int[] items = { R.id.tv_distinct, R.id.tv_myorder, R.id.tv_myinfo, R.id.tv_pwd };
		Class<?>[] screens = { Dis.class, MyCSInfo.class, UpdateMyData.class, AlterPWD.class };
		for (int i = 0; i < items.length; i++) {
			host.click(items[i]);
			// Back from each item's screen must return to the main screen before the next item is
			// clicked.
			host.waitFor(screens[i].asSubclass(Activity.class)).onBackPressed();
			host.waitFor(MainActivity_sliding.class);
		}
		host.click(R.id.tv_logout);
		// The confirmation dialog is taken as the latest dialog once click() has idled.
		AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("是否确认退出？", shadowOf(quit).getMessage());
		quit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.waitFor(LoginActivity.class);
		// The default is true, so the assertion also fails if logout never writes IsAuto.
		assertFalse(main.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getBoolean("IsAuto", true));
	}

	@Test
	public void orderListLocatesTheShopAndCachesItsAddress() throws Exception {
		Backend.reset();
		// Set before login, so the app's location manager finds this GPS fix as the last known
		// location.
		AppHost.setLocation(30.2590, 120.1510);
		login("断桥饭店");
		host.waitFor(MainActivity_sliding.class);
		RrkdLocationManager m = RrkdApplication.getApplication().getRrkdLocationManager();
		// The address arrives after the main screen shows, so this polls for up to 20 s.
		assertTrue(host.idleUntil(() -> m.getCurrentAddress() != null, 20000));
		Address a = m.getCurrentAddress();
		assertEquals("北山街1号 浙江省 杭州市 西湖区 30.259 120.151", a.getAddress() + " " + a.getProvince() + " "
				+ a.getCity() + " " + a.getCounty() + " " + a.getLat() + " " + a.getLng());
		SharedPreferences cache = PreferenceManager.getDefaultSharedPreferences(AppHost.app());
		// The three cached strings are joined: "杭州市" + "北山街1号" + "30.259".
		assertEquals("杭州市北山街1号30.259", cache.getString("last_city", "") + cache.getString("last_addrstr", "")
				+ cache.getString("last_latitude", ""));
	}

	@Test
	public void failedLogoutTellsWhyAndTakesTheSpinnerDown() throws Exception {
		Backend.reset();
		login("东站快餐");
		host.waitFor(MainActivity_sliding.class);
		// the same account logs in on another phone: this one's token is no longer valid
		AppHost.api(false, "login", "username", "13800000001", "pwd", MD5Utils.MD5("secret1"));
		host.click(R.id.iv_showNav);
		host.click(R.id.tv_logout);
		// After reset the latest toast is null, and waitForToast waits for one different from what
		// it last returned (null). So only a toast raised by the confirmation below counts.
		ShadowToast.reset();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("登录已失效，请重新登录", host.waitForToast());
		// The progress dialog shown for the logout request must be gone after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** a shop near 杭州东站 logs in and opens 测距离 from the side menu */
	private void openDisNearTheEastStation() throws Exception {
		Backend.reset();
		AppHost.setLocation(30.2906, 120.2127);
		login("东站快餐");
		host.waitFor(MainActivity_sliding.class);
		host.click(R.id.iv_showNav);
		openDis();
	}

	@Test
	public void distanceIsMeasuredAndTheDestinationSavedRelocatingAndBack() throws Exception {
		openDisNearTheEastStation();
		// The position text comes from the fix set in openDisNearTheEastStation.
		assertEquals("浙江省杭州市上城区天城路1号", text(R.id.tv_position2));
		measure("文一西路");
		// The distance has two decimals, and the unit sits in its own view.
		assertTrue(host.idleUntil(() -> text(R.id.tv_KM).equals("17.97"), 20000));
		assertEquals("KM", text(R.id.danwei));
		host.click(R.id.iv_back);
		host.waitFor(MainActivity_sliding.class);
		// the saved destination comes back from the backend into the auto-complete
		Dis dis = openDis();
		AutoCompleteTextView et = (AutoCompleteTextView) dis.findViewById(R.id.et_destination);
		// One adapter entry: only the one destination measured above was saved.
		assertTrue(host.idleUntil(() -> et.getAdapter() != null && et.getAdapter().getCount() == 1, 20000));
		assertEquals("文一西路", et.getAdapter().getItem(0));
		// 重新定位: the device has moved 500 m north of 武林广场; under 1 km keeps a leading 0
		AppHost.setLocation(30.2760, 120.1637);
		host.click(R.id.bt_redingwei);
		// The toast appears at once on the click, before any relocation result.
		assertEquals("正在定位,请稍等", ShadowToast.getTextOfLatestToast());
		assertTrue(host.idleUntil(() -> text(R.id.tv_position2).equals("浙江省杭州市拱墅区环城北路1号"), 20000));
		measure("武林广场");
		assertTrue(host.idleUntil(() -> text(R.id.tv_KM).equals("0.50"), 20000));
		host.click(R.id.iv_back);
		host.waitFor(MainActivity_sliding.class);
		// dis is the second Dis instance; going back finished it.
		assertTrue(dis.isFinishing());
	}

	@Test
	public void distanceMessagesForEmptyUnknownAndAmbiguousDestinations() throws Exception {
		openDisNearTheEastStation();
		// An empty destination is refused at once with a toast, so no idling is needed before the
		// assertion.
		measure("");
		assertEquals("初始地或目的地不能为空", ShadowToast.getTextOfLatestToast());
		measure("天府");
		// An unknown destination raises both toasts and leaves tv_KM empty.
		assertTrue(host.idleUntil(() -> ShadowToast.showedToast("抱歉，无法规划路线") && ShadowToast.showedToast("未获取到相应的坐标"), 20000));
		assertEquals("", text(R.id.tv_KM));
		measure("浙江大学");
		// An ambiguous name opens a chooser. Picking item 1 measures to that choice and copies it
		// into the destination field.
		assertTrue(host.idleUntil(() -> "选择区域".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()), 20000));
		AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("浙江大学紫金港校区", choose.getListView().getAdapter().getItem(1));
		shadowOf(choose).clickOnItem(1);
		assertTrue(host.idleUntil(() -> text(R.id.tv_KM).equals("12.54"), 20000));
		assertEquals("浙江大学紫金港校区", text(R.id.et_destination));
	}

	@Test
	public void anotherVersionOpensTheDownloadDialog() throws Exception {
		Backend.reset();
		// versionName is static on Backend and outlives the test. The finally block restores
		// 1.1.1, the version the other tests expect.
		Backend.versionName = "1.2.0";
		try {
			login("东站快餐");
			host.waitFor(DownloadActivity.class);
			Dialog d = ShadowDialog.getLatestDialog();
			assertEquals(List.of("发现新版本", "新版本 1.2.0", "取消", "确定"), AppHost.texts(d.getWindow().getDecorView()));
			d.findViewById(R.id.dialogLeftBtn).performClick();
			Dialog notice = ShadowDialog.getLatestDialog();
			assertEquals(List.of("提示", "您已取消本次更新", "确定"), AppHost.texts(notice.getWindow().getDecorView()));
			notice.findViewById(R.id.dialogLeftBtn).performClick();
			host.waitFor(MainActivity_sliding.class);
			// Cancelling must not start anything outside the app.
			assertTrue(host.outside.isEmpty());
			// the next start (logged in): offered again, 确定 opens the download address
			host.launch();
			host.waitFor(DownloadActivity.class);
			ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightBtn).performClick();
			host.waitFor(MainActivity_sliding.class);
			// The view intent is not for the app's package, so AppHost.follow put it in outside
			// rather than opening it.
			Intent view = host.outside.get(0);
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertTrue(view.getDataString().endsWith("/download/songcanapp_1.2.0.apk"));
		} finally {
			Backend.versionName = "1.1.1";
		}
	}

	/** presses back on the current screen; true when the app asked the JVM to exit */
	private boolean back() {
		// checkPermission allows everything else. checkExit throws instead of exiting, so
		// System.exit returns control here with the status in the message.
		SecurityManager trap = new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		};
		System.setSecurityManager(trap);
		try {
			host.current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			return false;
		} catch (SecurityException e) {
			// Only exit status 0 counts as the app exiting; any other status gives false.
			return e.getMessage().equals("exit 0");
		} finally {
			// Removing the manager keeps later code in the run free of the exit trap.
			System.setSecurityManager(null);
		}
	}

	@Test
	public void backTwiceOnLoginExits() throws Exception {
		host.launch();
		LoginActivity login = host.waitFor(LoginActivity.class);
		// The first back only shows a toast and leaves the login screen open.
		assertFalse(back());
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertTrue(back());
		assertTrue(login.isFinishing());
	}

	@Test
	public void backTwiceOnMainExits() throws Exception {
		Backend.reset();
		login("东站快餐");
		host.waitFor(MainActivity_sliding.class);
		assertFalse(back());
		assertEquals("亲，再按一次退出系统!", ShadowToast.getTextOfLatestToast());
		assertTrue(back());
	}

	@Test
	public void cardFlipHandsOnToTheDestinationAtTheHalfAndTellsTheListener() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		FrameLayout card = new FrameLayout(activity);
		FrameLayout src = new FrameLayout(activity);
		View dest = new View(activity);
		dest.setFocusable(true);
		dest.setVisibility(View.GONE);
		card.addView(src);
		card.addView(dest);
		activity.setContentView(card);
		List<String> told = new ArrayList<>();
		CardFlip.setFlipListener(new CardFlip.FlipListener() {
			public void onFlipEnd() {
				told.add("done " + dest.getVisibility());
			}

			public void onFirstHalfEnd() {
				told.add("half " + dest.getVisibility());
			}
		});
		CardFlip.flip(src, dest, 1, 0, 90);
		// Idling 1200 ms of main-looper time runs the flip through both halves.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		// at the half the destination is still hidden; it is shown and focused for the second half
		assertEquals(List.of("half 8", "done 0"), told);
		assertTrue(dest.hasFocus());
	}
}
