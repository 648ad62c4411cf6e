/*
 * Signs a user in, either from the login form or automatically with the credentials saved in the
 * "userInfo" preferences. Both onCreate and the login button show a progress dialog and start
 * loginThread on a new thread. loginThread posts a "login" request and reports one of four
 * outcomes to mHandler by message code. On success, mHandler copies the response fields into
 * Contacts statics and, for a manual login only, saves them with the MD5 of the typed password. It
 * then starts the push service and opens MainActivity_sliding. The autoLogin flag decides which
 * credentials loginThread sends and whether they are saved.
 */
package com.allevo.songcanapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.allevo.manager.RrkdPushServiceManager;
import com.allevo.songcanapp.contact.Contacts;
import com.allevo.utils.HttpUtil;
import com.allevo.utils.MD5Utils;
import com.allevo.utils.NetUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText username;// 用户名
	private EditText password;// 密码
	private Button login;// 登陆
	private Button shenqingregist;//申请加盟
	
	/**
	 * Replaced from the server response in loginThread before LOGIN_SUCCESS is sent; mHandler then
	 * copies them into Contacts.
	 */
	private String token="123123";
	private String bid="123123";
	private String bname="123123";
	private String mobile="123123";
	private String uid="123123";
	private String userName;// 用户名
	private String passWord;// 密码
	/**
	 * Read only when IsAuto is true; the saved password is already an MD5 digest, so loginThread
	 * sends it as it is.
	 */
	private String sp_userName;// 缓存用户名
	private String sp_PassWord;// 缓存密码
	/**
	 * True only for a login started from onCreate; the login button and both failure cases reset
	 * it to false.
	 */
	private boolean autoLogin=false;//自动登陆标识
	private SharedPreferences sp;
	private ProgressDialog pd;// 加载框
	/**
	 * Message codes sent from loginThread to mHandler; every case dismisses the progress dialog.
	 */
	private static final int LOGIN_FAILED = 2;
	private static final int LOGIN_SUCCESS = 3;
	private static final int NO_INTERNET = 4;
	private static final int BAD_NET = 5;
	private Button wangjipwd;//忘记密码
	
	private boolean isAuto;
	private Button clearbutton;//清除用户名按钮
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		sp=getSharedPreferences("userInfo", MODE_PRIVATE);
		//查找控件并注册点击事件
		username = (EditText) findViewById(R.id.ed_username);
		password = (EditText) findViewById(R.id.et_password);
		login = (Button) findViewById(R.id.bt_login);
		shenqingregist = (Button) findViewById(R.id.tv_regest);
		wangjipwd=(Button) findViewById(R.id.tv_forgotPwd);
		
		login.setOnClickListener(this);
		shenqingregist.setOnClickListener(this);
		wangjipwd.setOnClickListener(this);
		// IsAuto becomes true only through saveNameAndPwd, so a first run always waits for manual
		// entry.
		isAuto=sp.getBoolean("IsAuto", false);
		clearbutton=(Button) findViewById(R.id.bt_clearbutton);
		if(isAuto==true){
			sp_userName=sp.getString("USER_NAME", "");
			sp_PassWord=sp.getString("PASSWORD", "");
			// Both saved values must be non-empty; otherwise no request starts and the form waits
			// for input.
			if(sp_userName!=null&&!sp_userName.equals("")&&sp_PassWord!=null&&!sp_PassWord.equals("")){
				autoLogin=true;
				showProgressDialog();
				// The request runs off the UI thread, and its result returns through mHandler.
				new Thread(loginThread).start();
			}
		}
		
		// Makes the clear button visible only while the username field holds text.
		username.addTextChangedListener(mTextWatcher); 
		clearbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				username.setText("");				
			}
		});
		RrkdApplication.getApplication().addActivity(this);
	}
	
	 //监听用户名输入框输入情况并实时做出判定
	TextWatcher mTextWatcher = new TextWatcher() {  
			public void onTextChanged(CharSequence s, int start, int before, int count) {  
				}        
			public void beforeTextChanged(CharSequence s, int start, int count,  int after) {  
				}       
			public void afterTextChanged(Editable s) {  
				// Untrimmed text is tested here, so a field holding only spaces still shows the
				// button.
				if ((username.getText().toString()) != null && !username.getText().toString().equals("")) {  
					clearbutton.setVisibility(View.VISIBLE);
						}
				else {  
					clearbutton.setVisibility(View.INVISIBLE);
					}
				}     
			};

	/**
	 * 处理登陆,注册的点击事件
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_forgotPwd:
			Intent intent2 = new Intent(this,PwdZhaohui.class);
			startActivity(intent2);
			// Finishing here means back from the next screen does not return to the login form.
			finish();
			break;
		case R.id.tv_regest:
			Intent intent = new Intent(this, RegistActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.bt_login:
			// Reset so loginThread sends the typed credentials and LOGIN_SUCCESS saves them.
			autoLogin=false;
			userName = username.getText().toString().trim();
			passWord = password.getText().toString().trim();
			// Values are trimmed first, so input made only of spaces counts as empty and gets the
			// toast.
			if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(passWord)) {
				showProgressDialog();
				new Thread(loginThread).start();
				} 
			else {
				Toast.makeText(this, "用户名或密码不能为空", Toast.LENGTH_SHORT).show();
				}
			break;
		}
	}
	/**
	 * 登陆线程
	 */
	
	Runnable loginThread=new Runnable() {
		public void run() {
			// Without a connection, no request is made and only NO_INTERNET is sent.
			boolean isInternet = NetUtils.IsHaveInternet(LoginActivity.this);
			if (!isInternet) {
			mHandler.sendEmptyMessage(NO_INTERNET);
			return;
			}
			System.out.println("run");
			userName = username.getText().toString().trim();
			
			passWord = password.getText().toString().trim();
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("reqName", "login");
				// The server always receives a digest: the saved one is already hashed, and the
				// typed one is hashed here.
				if(autoLogin==true){
					map.put("username", sp_userName);
					map.put("pwd", sp_PassWord);
					System.out.println("username"+sp_userName);
				}
				else{
					map.put("username", userName);
					map.put("pwd", MD5Utils.MD5(passWord));
				}
				map.put("pdatype", "2");
				map.put("version", "1.1.1");
				HttpUtil utils=new HttpUtil();
				// A null result or the literal "failed" is reported as BAD_NET rather than parsed.
				String result = utils.sendPost(Contacts.url, map, false, false);
				System.out.println("login result :" + result);
				if (result == null || result.equals("failed")) {
					mHandler.sendEmptyMessage(BAD_NET);
				} 
				else {
					JSONTokener jsonTokener = new JSONTokener(result.toString());
					// A response that is not a JSON object makes this cast throw, which the catch
					// below turns into BAD_NET.
					JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
					String suc = jsonObject.getString("success");
					if (suc.equals("false")) {
						String msg = jsonObject.getString("msg");
						Log.e("RegistSecond-reg", msg);
						Message m = new Message();
						Bundle b = new Bundle();
						b.putString("msg", msg);
						m.setData(b);
						m.what = LOGIN_FAILED;
						mHandler.sendMessage(m);
						}
					else {
						// Each field is read with getString, which throws if the key is missing,
						// so a partial success reply ends as BAD_NET.
						uid=jsonObject.getString("uid");
						token=jsonObject.getString("token");
						bid=jsonObject.getString("businessid");
						// userName now holds the server's "name", and that value is what becomes
						// Contacts.USERNAME and the saved USER_NAME.
						userName=jsonObject.getString("name");
						bname=jsonObject.getString("bname");
						mobile=jsonObject.getString("mobile");
						mHandler.sendEmptyMessage(LOGIN_SUCCESS);
						}
				}
			} catch (Exception e) {
				System.out.println("catch");
			 e.printStackTrace();
			 mHandler.sendEmptyMessage(BAD_NET);
			}
		}
	};
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there and may
	 * touch views and dialogs.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NO_INTERNET:
				// Nulling pd lets the next showProgressDialog build a new dialog instead of
				// skipping it.
				if (pd != null) {
					pd.dismiss();
					pd = null;
				}
				Toast.makeText(getApplicationContext(), "网络错误，请检查设置",
						Toast.LENGTH_SHORT).show();
				break;
			case LOGIN_SUCCESS:
				if (pd != null) {
					pd.dismiss();
				}
				/* 保存user信息到本地 */
				Contacts.USERNAME = userName;
				System.out.println(Contacts.USERNAME);
				//赋值给成员变量
				Contacts.Uid=uid;
				Contacts.TOKEN = token;
				Contacts.BID = bid;
				Contacts.BNAME = bname;
				Contacts.MOBILE = mobile;
				Contacts.isLogin = true;
				// An automatic login leaves the stored credentials unchanged.
				if(autoLogin==false){
					//若不是自动登录，保存用户名和密码
					saveNameAndPwd(userName,MD5Utils.MD5(passWord),token,bname,bid);	
				}
				RrkdPushServiceManager man = new RrkdPushServiceManager(
								RrkdApplication.getApplication());
				man.loginPushService();
				hideKeyBoard();
				Intent intent = new Intent(LoginActivity.this,
						MainActivity_sliding.class);
				startActivity(intent);

				// The login screen closes once the main screen starts.
				finish();
				break;
			case LOGIN_FAILED:
				if (pd != null) {
					pd.dismiss();
					pd = null;
				}
				// Clearing autoLogin makes a retry through the button use the typed fields.
				autoLogin=false;
				String m = msg.getData().getString("msg");
				Toast.makeText(LoginActivity.this,m, Toast.LENGTH_SHORT)
						.show();
				break;
			case BAD_NET:
				if (pd != null) {
					pd.dismiss();
					pd = null;
				}
				autoLogin=false;
				Toast.makeText(LoginActivity.this, "网络环境差，请求失败",
						Toast.LENGTH_SHORT).show();
				break;
			
			}
		}
	};
	/**
	 * Time of the last first back press; starting at 0 makes the first press always show the
	 * toast.
	 */
	private long exitTime=0;

	/**
	 * 隐藏键盘
	 */
	private void hideKeyBoard() {
		// 隐藏键盘
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

	}

	/**
	 * 按两次退出程序
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Two back presses within 3000 ms exit: a press at 10000 ms stores that time, and a second
		// at 12000 ms (difference 2000) exits.
		if(keyCode==KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			if((System.currentTimeMillis()-exitTime) > 3000){
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// A still-open RegistActivity is finished before the process ends.
				if (RegistActivity.instance != null) {// 若RegestActivity未被销毁就关闭它
					RegistActivity.instance.finish();
					}
				finish();
				System.exit(0);
			}
			// Back is consumed in both branches, so the default behaviour of closing the activity
			// never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 提示登陆的进度框
	 */
	private void showProgressDialog() {
		// The null check keeps a second login attempt from stacking another dialog while one is
		// showing.
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setMessage("正在登陆，请稍后...");
			pd.setIndeterminate(true);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.show();
			}
	}
	/**
	 * 保存用户名和密码
	 * @param userName
	 * @param pwd
	 */
	private void saveNameAndPwd(String userName, String pwd,String torken,String bname,String bid) {
		// Sets IsAuto so the next onCreate logs in automatically with these values; BID is later
		// read by MyCSInfo.
		SharedPreferences.Editor editor=sp.edit();
		editor.putBoolean("IsAuto", true);
		editor.putString("USER_NAME", userName);
		editor.putString("PASSWORD", pwd);
		editor.putString("TOKEN", torken);
		editor.putString("BNAME", bname);
		editor.putString("BID", bid);
		
		/**提交修改*/
		editor.commit();
		
	}
}
