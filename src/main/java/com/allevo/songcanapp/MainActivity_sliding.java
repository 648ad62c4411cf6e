/*
 * Hosts the home screen in a sliding-menu activity. onCreate adds an OrderDetailsActivity fragment
 * to content_frame, then compares the installed versionName with the name stored in the
 * "versionInfo" preferences. When they differ, DownloadActivity starts with the stored version,
 * download path and remark. MobclickAgent is told of each resume and pause, and two back presses
 * within three seconds end the application.
 */
package com.allevo.songcanapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

public class MainActivity_sliding extends BaseSlidingActivity {
	FragmentManager fragmentManager;
	private OrderDetailsActivity mHomeActivity;
	private final String TAG_HOME = "home";
	private SharedPreferences sp;
	private long pressBackTime;
	int versionCode;
	String versionName;

	/**
	 * Passes the app_name string resource id to the base class constructor.
	 */
	public MainActivity_sliding() {
		super(R.string.app_name);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.setDebugMode(false);
		// Sets the session interval passed to MobclickAgent to 60 seconds.
		MobclickAgent.setSessionContinueMillis(1000 * 60);// 会话间隔60秒
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 首页fragment
		mHomeActivity = new OrderDetailsActivity();
		setContentView(R.layout.activity_main_sliding);// 加载代码和布局,侧边栏设置
		fragmentManager = getSupportFragmentManager();
		// 点击fragment显示的地方
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.add(R.id.content_frame, mHomeActivity, TAG_HOME);
		// Putting the home fragment on the back stack keeps it reachable by tag "home".
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
		checkVersion();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	private void checkVersion() {
		try {
			PackageInfo pinfo=getPackageManager().getPackageInfo("com.allevo.songcanapp", PackageManager.GET_CONFIGURATIONS);
			versionCode=pinfo.versionCode;
			versionName=pinfo.versionName;
			sp=getSharedPreferences("versionInfo", MODE_PRIVATE);
			String name =sp.getString("name", "");
			String version =sp.getString("version", "");
			String downloadpath =sp.getString("downloadpath", "");
			String remark =sp.getString("remark", "");
			// An empty stored name means no version record exists, so nothing starts; any
			// difference, such as stored "1.2" against installed "1.1", starts the update screen.
			if(!TextUtils.isEmpty(name)&&(!name.equals(versionName))){
				update(version,downloadpath,remark);
			}
		} catch (PackageManager.NameNotFoundException e) {
			
			e.printStackTrace();
		}
	}
	/**
	 * 启动更新Activity，提示更新
	 * @param version
	 * @param downloadPath
	 * @param remark
	 */
	private void update(String version, String downloadPath, String remark) {
		
		
		Intent intent=new Intent(MainActivity_sliding.this, DownloadActivity.class);
		// The new-task flag starts DownloadActivity in its own task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle = new Bundle();
		bundle.putString("version", version);
		bundle.putString("downloadPath", downloadPath);
		bundle.putString("remark", remark);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A first press sets Long.MAX_VALUE, so the difference below is huge and the toast
			// branch runs.
			if (pressBackTime == 0) {
				pressBackTime = Long.MAX_VALUE;
			}
			// A press at 5000 ms after one at 3500 ms gives 1500 < 3000, so the application
			// terminates; a gap of 3000 ms or more only shows the toast again.
			if (Math.abs(pressBackTime - System.currentTimeMillis()) < 3000) {
				RrkdApplication.getApplication().onTerminate();
				finish();
			} else {
				pressBackTime = System.currentTimeMillis();
				Toast.makeText(this, "亲，再按一次退出系统!", Toast.LENGTH_LONG).show();
			}
		}
		// Back is always consumed here; other keys go to the base class.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

}
