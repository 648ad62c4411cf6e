package com.allevo.songcanapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.allevo.songcanapp.contact.Contacts;
import com.allevo.stub.Backend;
import com.allevo.utils.HttpUtil;
import com.allevo.utils.MD5Utils;
import com.allevo.utils.RrkdLocationManager;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part, as a device and a user give it: the device id and location, the launcher
 * activity first, each activity the app starts brought up, the main looper idled while the app
 * waits, and each screen printed with its visible texts. As a rule it also keeps Robolectric from
 * calling Application.onTerminate at the end (a device never does; the app's exits the JVM).
 */
public class AppHost extends ExternalResource {
	/**
	 * This is set as the device id by launch() before the launcher activity starts.
	 */
	public static final String DEVICE_ID = "860000000000001";
	/**
	 * The screens are kept in stack order, with the last entry as the top screen.
	 */
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
	/** intents the app started that leave it (dial, browser) */
	public final List<Intent> outside = new ArrayList<>();
	public Activity current;
	/** the app's running services, by class name */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private int startId;
	/**
	 * lastToast only stops the same toast being printed twice. waitedToast marks the toast that
	 * waitForToast returned last.
	 */
	private Toast lastToast, waitedToast;
	private Dialog waitedDialog;

	static {
		// a device's Spinner hands its listener the selected item's view (Robolectric's shadow: null)
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	@Override
	protected void after() {
		// the run ends: the app's services go with it
		for (ServiceController<? extends Service> s : services.values()) {
			s.destroy();
		}
		RuntimeEnvironment.application = null;
		// Robolectric keeps the statics for the next test's app; a device starts it in a fresh process
		RrkdLocationManager.isStart = false;
		try {
			// The singleton is cleared so a later test's app does not get this test's instance.
			Field instance = RrkdLocationManager.class.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public Activity launch() throws java.io.IOException {
		// Storage, device id and backend are set up before the launcher activity runs, so its
		// onCreate already sees them.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
		Backend.start();
		return open(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
	}

	/** the device's position, as its GPS would report it */
	public static void setLocation(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		l.setAccuracy(10);
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	private Activity open(Intent intent) {
		try {
			// Only explicit intents reach here: follow() opens only intents with a component in
			// the app's package.
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume();
			// the window gives the first focusable view the focus as it shows, before the app's messages run, as a device does
			View decor = c.get().getWindow().getDecorView();
			decor.requestFocus(View.FOCUS_DOWN);
			shadowOf(c.get()).setCurrentFocus(decor.findFocus());
			c.visible().topActivityResumed(true);
			screens.add(c);
			current = c.get();
			System.out.println("== " + name(current) + ": " + texts(current.getWindow().getDecorView()));
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** idles the main looper, bringing up started activities, until cond holds; false on timeout */
	public boolean idleUntil(BooleanSupplier cond, long millis) {
		// The condition is tested before the deadline, so a condition that already holds returns
		// true even with millis 0.
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			follow();
			if (cond.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				// The sleep lets work on other threads, such as backend replies, progress between
				// idles.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	public void idle(long millis) {
		// The condition never holds, so this always runs the full time.
		idleUntil(() -> false, millis);
	}

	public <T extends Activity> T waitFor(Class<T> cls) {
		if (!idleUntil(() -> cls.isInstance(current), 20000)) {
			throw new AssertionError("expected screen " + cls.getSimpleName() + ", at " + name(current));
		}
		return cls.cast(current);
	}

	/** waits for a toast after the one that the previous call returned */
	public String waitForToast() {
		// Toasts are compared by identity, so the same text shown twice still counts as new. On
		// timeout this returns the text of whatever toast is latest.
		idleUntil(() -> ShadowToast.getLatestToast() != waitedToast, 20000);
		waitedToast = ShadowToast.getLatestToast();
		return ShadowToast.getTextOfLatestToast();
	}

	/** waits for a showing dialog other than the one that the previous call returned */
	public Dialog waitForDialog() {
		// The result of the wait is not checked: on timeout the latest dialog is returned as it
		// is.
		idleUntil(() -> ShadowDialog.getLatestDialog() != waitedDialog && ShadowDialog.getLatestDialog().isShowing(), 20000);
		waitedDialog = ShadowDialog.getLatestDialog();
		return waitedDialog;
	}

	/** a request to the backend, sent as the app sends it */
	public static String api(boolean isLogin, String reqName, String... kv) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("reqName", reqName);
		// Arguments come as key, value pairs. An odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < kv.length; i += 2) {
			map.put(kv[i], kv[i + 1]);
		}
		return new HttpUtil().sendPost(Contacts.url, map, isLogin, false);
	}

	/** a shop account that an earlier run registered */
	public static void account(String mobile, String pwd, String bname, String city, String district, String address) throws Exception {
		// The code must be requested first, because lastCode has a value only afterwards.
		api(false, "getMobileCode", "mobile", mobile);
		// The text values are URL-encoded here before being sent.
		api(false, "reg", "mobile", mobile, "code", Backend.lastCode(mobile), "pwd", MD5Utils.MD5(pwd), "bname", URLEncoder.encode(bname, "UTF-8"),
				"city", URLEncoder.encode(city, "UTF-8"), "district", URLEncoder.encode(district, "UTF-8"), "address", URLEncoder.encode(address, "UTF-8"));
	}

	/** a new shop at 天府广场 registers through the screens (password secret1) and reaches its main screen */
	public MainActivity_sliding register(String mobile) throws Exception {
		Backend.reset();
		setLocation(30.657420, 104.065840);
		launch();
		waitFor(LoginActivity.class);
		click(R.id.tv_regest);
		waitFor(RegistActivity.class);
		type(R.id.shop_name, "老王餐馆");
		type(R.id.address, "人民南路一段86号");
		click(R.id.bt_next);
		waitFor(RegistSecond.class);
		type(R.id.et_phone_number, mobile);
		click(R.id.bt_yzm);
		// The code exists only once the app's request has reached the backend.
		idleUntil(() -> Backend.lastCode(mobile) != null, 20000);
		type(R.id.et_smscode, Backend.lastCode(mobile));
		type(R.id.et_passwordReg, "secret1");
		click(R.id.bt_sure);
		((AlertDialog) waitForDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();// 立即体验
		return waitFor(MainActivity_sliding.class);
	}

	/** clicks the view with that id on the current screen */
	public void click(int id) {
		View v = current.findViewById(id);
		v.performClick();
		// Idling after the click lets posted work, started activities and toasts be followed.
		idle(100);
	}

	public void type(int id, String text) {
		TextView v = (TextView) current.findViewById(id);
		v.requestFocus();
		// The shadow's focus is set as well, so getCurrentFocus on the activity returns the typed
		// field.
		shadowOf(current).setCurrentFocus(v);
		v.setText(text);
	}

	private void follow() {
		Intent next;
		// Android's part for the app's services: create once, hand each start to onStartCommand, destroy on stop
		while (true) {
			// Starts and stops are drained alternately until both queues are empty. startId grows
			// across all services, as Android's does.
			if ((next = shadowOf(app()).getNextStartedService()) != null) {
				ServiceController<? extends Service> s = services.get(next.getComponent().getClassName());
				if (s == null) {
					// A service is created only once per class name. Later starts reuse it until
					// it is stopped.
					s = Robolectric.buildService(serviceClass(next), next).create();
					services.put(next.getComponent().getClassName(), s);
				}
				s.withIntent(next).startCommand(0, ++startId);
			} else if ((next = shadowOf(app()).getNextStoppedService()) != null) {
				ServiceController<? extends Service> s = services.remove(next.getComponent().getClassName());
				if (s != null) {
					s.destroy();
				}
			} else {
				break;
			}
		}
		while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
			// Implicit intents, or ones aimed at another package (dial, browser), are only
			// recorded.
			if (next.getComponent() != null && next.getComponent().getPackageName().equals(app().getPackageName())) {
				open(next);
			} else {
				outside.add(next);
			}
		}
		// The list is walked backwards so removing by index does not skip an entry.
		for (int i = screens.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = screens.get(i);
			if (c.get().isFinishing()) {
				screens.remove(i);
				c.pause().stop().destroy();
			}
		}
		Activity top = screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
		if (top != current) {
			// The screen uncovered by a finish is resumed, as a device would.
			if (top != null && top.isFinishing() == false) {
				screens.get(screens.size() - 1).resume();
			}
			current = top;
			// texts(null) returns an empty list, so "(no screen)" prints as [].
			System.out.println("== back to " + name(top) + ": " + texts(top == null ? null : top.getWindow().getDecorView()));
		}
		Toast t = ShadowToast.getLatestToast();
		if (t != null && t != lastToast) {
			lastToast = t;
			System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	/** the app's running service of that class, or null */
	public Service service(Class<? extends Service> cls) {
		ServiceController<? extends Service> s = services.get(cls.getName());
		return s == null ? null : s.get();
	}

	private static Class<? extends Service> serviceClass(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String name(Activity a) {
		return a == null ? "(no screen)" : a.getClass().getSimpleName();
	}

	/** the visible texts of a view tree */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		// INVISIBLE or GONE views are skipped together with their children. An empty TextView
		// contributes its hint instead.
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (v instanceof TextView) {
			CharSequence s = ((TextView) v).getText();
			if (s.length() == 0) {
				s = ((TextView) v).getHint();
			}
			if (s != null && s.length() > 0) {
				out.add(s.toString());
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}
}
