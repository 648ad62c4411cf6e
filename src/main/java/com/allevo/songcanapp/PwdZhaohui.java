/*
 * Runs password recovery by SMS code. The code button first checks that the mobile field holds 11
 * digits starting with 1, then starts the getPwdCode thread. When the server accepts, the handler
 * disables the button and starts a 60-second countdown that relabels it each second. The submit
 * button checks that code and mobile are filled and that both passwords are at least 6 characters
 * and equal, then runs findPwd. findPwd sends the mobile, the code and the MD5 of the new
 * password, and on success opens LoginActivity. Both threads read the EditTexts directly and
 * report back only through mHandler message codes.
 */
package com.allevo.songcanapp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.allevo.songcanapp.contact.Contacts;
import com.allevo.utils.HttpUtil;
import com.allevo.utils.MD5Utils;
import com.allevo.utils.NetUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.json.JSONTokener;

public class PwdZhaohui extends BaseActivity implements View.OnClickListener {
	private Button bt_fanhui1;
	/**
	 * msg.what codes for mHandler; the two worker threads and the countdown timer each send their
	 * own subset.
	 */
	private static final int GET_PWD_CODE_FAILED = 1;
	private static final int GET_PWD_CODE_FAILED_MSG = 2;
	private static final int GET_PWD_CODE_SUCCESS = 3;
	private static final int FIND_PWD_FAILED = 4;
	private static final int FIND_PWD_FAILED_MSG = 5;
	private static final int FIND_PWD_SUCCESS = 6;
	private static final int SET_TEXT_TIME = 7;
	private static final int NO_INTERNET = 8;
	private EditText mobile;// 手机号
	private EditText code;// 验证码
	private EditText newpwd;// 新密码
	private EditText oldpwd;// 确认密码
	private Button bt_tijiao;
	private Button bt_hqyzm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, which is why it follows super.onCreate directly.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pwd_zhaohiu);
		mobile = (EditText) findViewById(R.id.mobile);
		code = (EditText) findViewById(R.id.code);
		newpwd = (EditText) findViewById(R.id.newpwd);
	    oldpwd = (EditText) findViewById(R.id.oldpwd);
		bt_fanhui1 = (Button) findViewById(R.id.bt_fanhui1);
		bt_hqyzm = (Button) findViewById(R.id.bt_hqyzm);
		bt_tijiao = (Button) findViewById(R.id.bt_tijiao);
		bt_fanhui1.setOnClickListener(this);
		bt_hqyzm.setOnClickListener(this);
		bt_tijiao.setOnClickListener(this);

	}

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case GET_PWD_CODE_FAILED:// 获取验证码失败

				Toast.makeText(getApplicationContext(), "获取验证码错误", Toast.LENGTH_SHORT)
						.show();

				break;
			case GET_PWD_CODE_FAILED_MSG:// 获取验证码失败

				// The server's "msg" string, carried in obj by getPwdCode.
				Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_SHORT)
						.show();

				break;
			case GET_PWD_CODE_SUCCESS:// 获取验证码成功
				// The countdown starts only after the server confirms the code was sent. The
				// button stays unclickable until the timer reports zero.
				setTime();
				bt_hqyzm.setClickable(false);
				Toast.makeText(getApplicationContext(), "已发送验证码，请耐心等待",
						Toast.LENGTH_SHORT).show();
				break;
			case FIND_PWD_FAILED:// 找回密码失败
				Toast.makeText(getApplicationContext(), "密码找回失败",
						Toast.LENGTH_SHORT).show();
				break;
			case FIND_PWD_FAILED_MSG:// 找回密码失败
				Toast.makeText(getApplicationContext(), (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			case FIND_PWD_SUCCESS:// 找回密码成功
				Toast.makeText(getApplicationContext(), "密码找回成功，请登录", Toast.LENGTH_SHORT).show();
				Intent intent2=new Intent(PwdZhaohui.this, LoginActivity.class);
		    	  startActivity(intent2);
		    	  finish();
				break;
			case SET_TEXT_TIME:// 计时
				// The boxed countTime from the timer task, from 59 down to 0.
				int time = (Integer) msg.obj;
				// At 0 the button is clickable again and gets its drawable and label back. Any
				// other value, such as 42, shows the remaining seconds on a gray background.
				if (time == 0) {
					bt_hqyzm.setClickable(true);
					bt_hqyzm.setBackgroundResource(R.drawable.fang);
					bt_hqyzm.setText("获取验证码");
				} else {
					bt_hqyzm.setText(time + "秒后重发");
					bt_hqyzm.setBackgroundColor(Color.LTGRAY);
				}
				break;
			case NO_INTERNET:
				Toast.makeText(getApplicationContext(), "网络错误，请检查设置", Toast.LENGTH_SHORT)
						.show();
				break;

			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_tijiao:
			String code_ = code.getText().toString().trim();
			String mobile_ = mobile.getText().toString().trim();
			if (code_ == null || code_.equals("") || mobile_ == null
					|| mobile_.equals("")) {
				Toast.makeText(getApplicationContext(), "验证码或手机号不能为空", Toast.LENGTH_SHORT)
						.show();
			} else {
				String newpwd_ = newpwd.getText().toString().trim();
				String oldpwd_ = oldpwd.getText().toString().trim();
				// The length check runs on trimmed text, so "12345 " counts as 5 characters and is
				// rejected.
				if (newpwd_.length()>=6&&oldpwd_.length()>=6) {
					// The second field only confirms the first; it is compared here and never
					// sent.
					if (newpwd_.equals(oldpwd_)) {
						new Thread(findPwd).start();
					}else {
						Toast.makeText(getApplicationContext(), "两次密码输入不一致", Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(getApplicationContext(), "密码长度不能少于6位", Toast.LENGTH_SHORT).show();
				}
				
			}
			break;
		case R.id.bt_fanhui1:
			Intent intent = new Intent(PwdZhaohui.this, LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.bt_hqyzm:// 获取验证码
			// 获取验证码，验证手机号
			String wtmobile = mobile.getText().toString().trim();
			if (wtmobile == null || wtmobile.equals("")) {
				// 提示用户
				Toast.makeText(PwdZhaohui.this, "手机号不能为空", Toast.LENGTH_SHORT)
						.show();
				return;
			}

			if (!phoneNumFormat(wtmobile)) {
				Toast.makeText(PwdZhaohui.this, "手机号码格式不正确", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			new Thread(getPwdCode).start();
			break;
		}
	}

	// 手机号码效验
	private boolean phoneNumFormat(String et_phone_number) {
		// matches() needs the whole string to fit: "1" followed by exactly ten digits.
		// "13812345678" passes, while a 10-digit number or a "+86" prefix fails.
		Pattern pattern = Pattern.compile("[1]\\d{10}");
		Matcher mc = pattern.matcher(et_phone_number);
		return mc.matches();
	}

	// 获取验证码的线程
	Runnable getPwdCode = new Runnable() {

		@Override
		public void run() {
			// 判断当前手机是否有网
			boolean isInternet = NetUtils
					.IsHaveInternet(PwdZhaohui.this);
			if (!isInternet) {
				mHandler.sendEmptyMessage(NO_INTERNET);
				return;
			}
			Map<String, String> map = new HashMap<String, String>();

			map.put("reqName", "getModifyMobileCode");
			// The mobile number is read again from the field when the thread runs, not passed in
			// from onClick.
			map.put("mobile", mobile.getText().toString().trim());
			map.put("pdatype", "2");
			map.put("version", "1.1.1");
			HttpUtil http = new HttpUtil();
			String result = http.sendPost(Contacts.url, map, false, false);
			if (result != null && !result.equals("failed") && !result.equals("")) {
				JSONTokener jsonTokener;
				try {
					jsonTokener = new JSONTokener(result.toString());
					JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
					String success = jsonObject.getString("success");
					// As on logout, only "false" is a failure. Any other value of "success" counts
					// as the code being sent.
					if (success.equals("false")) {
						String fail_MSG = jsonObject.getString("msg");
						Message msg = new Message();
						msg.what = GET_PWD_CODE_FAILED_MSG;
						msg.obj = fail_MSG;
						mHandler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(GET_PWD_CODE_SUCCESS);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(GET_PWD_CODE_FAILED);
				}
			} else {
				mHandler.sendEmptyMessage(GET_PWD_CODE_FAILED);
			}
			return;
		}
	};

	/**
	 * 找回密码
	 */

	Runnable findPwd = new Runnable() {

		@Override
		public void run() {
			// 判断当前手机是否有网
			boolean isInternet = NetUtils.IsHaveInternet(PwdZhaohui.this);
			if (!isInternet) {
				mHandler.sendEmptyMessage(NO_INTERNET);
				return;
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("reqName", "modifyUserPwd");
			map.put("mobile", mobile.getText().toString().trim());
			map.put("mobilecode", code.getText().toString().trim());
			// Only the MD5 hash of the trimmed new password is sent; the plain text never goes
			// into the request map.
			map.put("pwd", MD5Utils.MD5(newpwd.getText().toString().trim()));
			map.put("version", "1.1.1");
			map.put("pdatype", "2");

			HttpUtil http = new HttpUtil();
			String result = http.sendPost(Contacts.url, map, false, false);
			System.out.println("result :" + result);
			if (result != null && !result.equals("failed") && !result.equals("")) {
				JSONTokener jsonTokener;
				JSONObject jsonObject;
				try {
					jsonTokener = new JSONTokener(result.toString());
					jsonObject = (JSONObject) jsonTokener.nextValue();
					String success = jsonObject.getString("success");
					// A JSON parse error or a missing key falls to the catch and sends
					// FIND_PWD_FAILED, not the message variant.
					if (success.equals("false")) {
						String fail_MSG = jsonObject.getString("msg");
						Message msg = new Message();
						msg.what = FIND_PWD_FAILED_MSG;
						msg.obj = fail_MSG;
						mHandler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(FIND_PWD_SUCCESS);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(FIND_PWD_FAILED);
				}
			} else {
				mHandler.sendEmptyMessage(FIND_PWD_FAILED);
			}
		}
	};

	/**
	 * 计时
	 */
	private void setTime() {
		// Timer(true) runs its task on a daemon thread, so the timer does not by itself keep the
		// process alive.
		Timer time = new Timer(true);
		TimerTask tt = new TimerTask() {
			// Each tick decrements before posting, so the label goes 59 down to 0. The tick after
			// 0 cancels the timer, about 61 seconds after scheduling.
			int countTime = 60;

			@Override
			public void run() {
				if (countTime > 0) {
					countTime--;
					Message msg = new Message();
					msg.obj = countTime;
					msg.what = SET_TEXT_TIME;
					mHandler.sendMessage(msg);
				} else {
					time.cancel();// 倒计时结束，停止定时器
				}
			}
		};
		// The first tick comes one second after the server confirms, then one every second.
		time.schedule(tt, 1000, 1000);
	}
	@Override
	public void onBackPressed() {
		// Back opens LoginActivity directly and finishes this screen rather than using the default
		// back behavior.
		Intent intent = new Intent(PwdZhaohui.this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

}
