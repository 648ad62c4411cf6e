/*
 * Splash screen that, on creation, starts two independent background network requests over
 * HttpUtil. One fetches business-circle data and writes it to json.txt under Contacts.filePath. It
 * reports only failures as toasts through the UI-thread handler. The other fetches version info.
 * On success, mHandler stores it in the "versionInfo" preferences and then posts LOAD_MAIN_UI. On
 * any failure it posts LOAD_MAIN_UI directly, so leaving the splash depends only on the version
 * path. getInfo then opens MainActivity_sliding when stored auto-login credentials exist,
 * otherwise LoginActivity.
 */
package com.allevo.songcanapp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.allevo.songcanapp.contact.Contacts;
import com.allevo.utils.FileOperateUtil;
import com.allevo.utils.HttpUtil;
import com.allevo.utils.NetUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 启动界面
 * 
 */
public class SplashActivity extends Activity {

	/**
	 * Message codes shared by both handlers. handler reacts to 1, 2, 4 and 5, and mHandler only to
	 * 6. Code 3 falls into handler's default branch.
	 */
	private static final int GET_CIRCLE_FAILED = 1;
	private static final int GET_CIRCLE_FAILED_MSG = 2;
	private static final int GET_CIRCLE_SUCCESS = 3;
	private static final int LOAD_MAIN_UI = 4;
	private static final int NO_INTERNET = 5;
	protected static final int LOAD_SUCESS = 6;

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread. This lets the worker runnables show toasts and start activities by sending messages.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_MAIN_UI:
				getInfo();
				break;
			case GET_CIRCLE_FAILED:
				Toast.makeText(getApplicationContext(), "网络错误，请检查网络设置", Toast.LENGTH_SHORT)
						.show();
				break;
			case GET_CIRCLE_FAILED_MSG:
				Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			case NO_INTERNET:
				Toast.makeText(getApplicationContext(), "网络错误，请检查设置",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};

	};
	private SharedPreferences sp;
	/**
	 * 处理版本更新逻辑的另一个handler
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_SUCESS:
				Bundle b = msg.getData();
				final String name = b.getString("name");
				final String version = b.getString("version");
				final String downloadpath = b.getString("downloadpath");
				final String remark = b.getString("remark");
				sp = getSharedPreferences("versionInfo", MODE_PRIVATE);
				SharedPreferences.Editor e = sp.edit();
				e.putString("name", name);
				e.putString("version", version);
				e.putString("downloadpath", downloadpath);
				e.putString("remark", remark);
				// commit writes synchronously on the UI thread, so the version data is persisted
				// before LOAD_MAIN_UI is queued.
				e.commit();
				handler.sendEmptyMessage(LOAD_MAIN_UI);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 下载json版本信息
	 */
	Runnable getVersion = new Runnable() {

		@Override
		public void run() {
			HttpUtil util = new HttpUtil();
			Map<String, String> map = new HashMap<String, String>();
			map.put("reqName", "androidVersion");
			// If result is null, result.toString() throws. This, like a missing JSON key, lands in
			// the catch below, which still posts LOAD_MAIN_UI.
			String result = util.sendPost(Contacts.url, map, true, false);
			try {
				JSONTokener jsonTokener = new JSONTokener(result.toString());
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				String flag = jsonObject.getString("success");
				// Only the exact string "true" stores version info. Any other value skips storage
				// but still proceeds to navigation.
				if (flag.equals("true")) {
					String name = jsonObject.getString("name");
					String version = jsonObject.getString("version");
					String downloadpath = jsonObject
							.getString("downloadpath");
					String remark = jsonObject.getString("remark");
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putString("name", name);
					b.putString("version", version);
					b.putString("downloadpath", downloadpath);
					b.putString("remark", remark);
					msg.setData(b);
					msg.what = LOAD_SUCESS;
					mHandler.sendMessage(msg);

				} else {
					handler.sendEmptyMessage(LOAD_MAIN_UI);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(LOAD_MAIN_UI);
			}
		}
	};
	/**
	 * 获取商圈网络线程
	 */
	Runnable getCircle = new Runnable() {

		@Override
		public void run() {
			// 检测网络
			boolean isInternet = NetUtils.IsHaveInternet(SplashActivity.this);
			// Returns before making a request. This does not block navigation, which the version
			// thread drives.
			if (isInternet == false) {
				handler.sendEmptyMessage(NO_INTERNET);
				return;
			}
			Map<String, String> dataMap = new HashMap<String, String>();
			dataMap.put("reqName", "getBusinessCircle");
			dataMap.put("pdatype", "2");
			dataMap.put("version", "1.1.1");
			HttpUtil httpUtil = new HttpUtil();
			String result = httpUtil.sendPost(Contacts.url, dataMap, false,
					false);
			try {
				// A null result or the literal text "failed" counts as a network failure and
				// produces a toast.
				if ((result != null) && (!result.equals("failed"))) {
					JSONTokener jsonTokener = new JSONTokener(
							result.toString());
					// 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
					JSONObject jsonObject = (JSONObject) jsonTokener
							.nextValue();
					// 接下来的就是获取具体key-value的过程

					String success_str = jsonObject.getString("success");
					if (success_str.equals("false")) {
						String fail_msg = jsonObject.getString("msg");
						Log.e("RegistSecond", fail_msg);
						Message error_msg = new Message();
						error_msg.what = GET_CIRCLE_FAILED_MSG;
						error_msg.obj = fail_msg;
						handler.sendMessage(error_msg);
					} else {
						String content = jsonObject.getString("data");
						// Wraps the data in brackets so the file holds JSON array text. For
						// example, data {"id":1},{"id":2} is written as [{"id":1},{"id":2}].
						content = "[" + content + "]";
						System.out.println(Contacts.filePath);
						FileOperateUtil.writeFile(content, Contacts.filePath+"/json.txt");
						Message sucess_msg = new Message();
						sucess_msg.what = GET_CIRCLE_SUCCESS;
						handler.sendMessage(sucess_msg);
					}
				} else {
					// 访问网络失败
					handler.sendEmptyMessage(GET_CIRCLE_FAILED);
				}
			} catch (Exception e) {
				// Parse and write errors are only logged; the user sees no toast for them.
				Log.e("CansongSplashActivity", "解析json错误：" + e.getMessage());
			}
		}
	};

	/*
	 * 获取版本信息
	 */
	private void loadVersionInfo() {
		new Thread(getVersion).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		// Both requests run concurrently. Their order of completion does not matter because only
		// the version path leads to navigation.
		new Thread(getCircle).start();
		new Thread() {
			public void run() {
				try {
					loadVersionInfo();
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * 加载主界面
	 */
	public void loadMainUi() {
		Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
		startActivity(intent);
		// finish removes the splash from the back stack, so Back does not return to it.
		finish();
	}

	/**
	 * 获取本地信息
	 */
	private void getInfo() {
		// "-1" is the sentinel for a missing value. Auto-login needs IsAuto true plus both a name
		// and a token; missing either one goes to the login screen.
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		boolean isAuto = sp.getBoolean("IsAuto", false);
		if (isAuto) {
			String name = sp.getString("USER_NAME", "-1");
			String token = sp.getString("TOKEN", "-1");
			if (name.equals("-1") || token.equals("-1")) {
				loadMainUi();
			} else {
				// The push service is logged in before the main screen opens for an auto-logged-in
				// user.
				RrkdApplication.getApplication().getRrkdPushServiceManager().loginPushService();
				Intent intent = new Intent(getApplicationContext(),
						MainActivity_sliding.class);
				startActivity(intent);
				finish();
			}
		} else {
			loadMainUi();
		}
	}
}
