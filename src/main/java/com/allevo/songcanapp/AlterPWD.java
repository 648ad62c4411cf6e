/*
 * Changes the logged-in user's password. onClick checks the three fields on the main thread, then
 * starts a worker thread that runs alterPwd. alterPwd posts the request and reports the outcome to
 * mHandler as one of four message codes. mHandler shows a toast for each code. On success it also
 * stores the MD5 of the new password under "PASSWORD", where auto-login and the push login read
 * it, and then closes the screen; no other branch changes the stored password.
 */
package com.allevo.songcanapp;

import android.content.SharedPreferences;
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

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 修改密码
 */
public class AlterPWD extends BaseActivity implements View.OnClickListener {
	/**
	 * Message codes sent from the worker thread to mHandler; each value selects one branch in
	 * handleMessage.
	 */
	private static final int ALTER_PWD_FAILED = 1;
	private static final int ALTER_PWD_FAILED_MSG = 2;
	private static final int ALTER_PWD_SUCCESS = 3;
	private static final int NO_INTERNET = 4;
	private EditText alter_oldpwd;// 原密码
	private EditText alter_newpwd;// 新密码
	private EditText alter_confirmpwd;// 确认密码
	private Button bt_alter_back;
	private Button bt_alter_sure;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alter_pwd);
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		alter_oldpwd = (EditText) findViewById(R.id.alter_oldpwd);
		alter_newpwd = (EditText) findViewById(R.id.alter_newpwd);
		alter_confirmpwd = (EditText) findViewById(R.id.alter_confirmpwd);
		bt_alter_back = (Button) findViewById(R.id.bt_alter_back);
		bt_alter_sure = (Button) findViewById(R.id.bt_alter_sure);
		bt_alter_back.setOnClickListener(this);
		bt_alter_sure.setOnClickListener(this);
	}

	/**
	 * Built during construction on the main thread, so handleMessage runs there and may show
	 * toasts and call finish.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ALTER_PWD_FAILED:// 修改密码失败
				Toast.makeText(getApplicationContext(), "密码修改失败",
						Toast.LENGTH_SHORT).show();
				break;
			case ALTER_PWD_FAILED_MSG:// 修改密码失败
				// Shows the server's own msg text, such as its message for a wrong old password.
				Toast.makeText(getApplicationContext(), (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			case ALTER_PWD_SUCCESS:// 修改密码成功，保存新密码
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("PASSWORD", MD5Utils.MD5(alter_newpwd.getText().toString().trim()));
				editor.commit();
				Toast.makeText(getApplicationContext(), "密码修改成功",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case NO_INTERNET:
				Toast.makeText(getApplicationContext(), "网络错误，请检查设置",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_alter_sure:
			String oldpwd_ = alter_oldpwd.getText().toString().trim();
			String newpwd_ = alter_newpwd.getText().toString().trim();
			String confirmpwd_ = alter_confirmpwd.getText().toString().trim();
			// The checks run in this order, so the first one that fails decides the toast: any
			// empty field, then a new entry shorter than 6 characters, then a mismatch. Example:
			// "12345" twice gives the length message, while "123456" and "1234567" give the
			// mismatch message. Only the server checks the old password.
			if (oldpwd_.equals("") || newpwd_.equals("") || confirmpwd_.equals("")) {
				Toast.makeText(getApplicationContext(), "密码不能为空",
						Toast.LENGTH_SHORT).show();
			} else if (newpwd_.length() >= 6 && confirmpwd_.length() >= 6) {
				if (newpwd_.equals(confirmpwd_)) {
					new Thread(alterPwd).start();
				} else {
					Toast.makeText(getApplicationContext(), "两次密码输入不一致",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "密码长度不能少于6位",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bt_alter_back:
			finish();
			break;
		}
	}

	/**
	 * 修改密码
	 */
	Runnable alterPwd = new Runnable() {

		@Override
		public void run() {
			// 判断当前手机是否有网
			boolean isInternet = NetUtils.IsHaveInternet(AlterPWD.this);
			if (!isInternet) {
				mHandler.sendEmptyMessage(NO_INTERNET);
				return;
			}
			// Both passwords are sent as MD5 hashes of the trimmed text.
			Map<String, String> map = new HashMap<String, String>();
			map.put("reqName", "modifyPwd");
			map.put("oldpwd", MD5Utils.MD5(alter_oldpwd.getText().toString().trim()));
			map.put("pwd", MD5Utils.MD5(alter_newpwd.getText().toString().trim()));
			map.put("version", "1.1.1");
			map.put("pdatype", "2");

			HttpUtil http = new HttpUtil();
			String result = http.sendPost(Contacts.url, map, true, false);
			// A null, "failed" or empty body counts as a plain failure. Any other body must be a
			// JSON object with a success field.
			if (result != null && !result.equals("failed") && !result.equals("")) {
				try {
					JSONTokener jsonTokener = new JSONTokener(result);
					JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
					String success = jsonObject.getString("success");
					// Only the exact string "false" means failure; any other value, "true"
					// included, counts as success. A missing success or msg key, or a body that is
					// not an object, throws and ends in ALTER_PWD_FAILED.
					if (success.equals("false")) {
						Message msg = new Message();
						msg.what = ALTER_PWD_FAILED_MSG;
						msg.obj = jsonObject.getString("msg");
						mHandler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(ALTER_PWD_SUCCESS);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(ALTER_PWD_FAILED);
				}
			} else {
				mHandler.sendEmptyMessage(ALTER_PWD_FAILED);
			}
		}
	};
}
