/*
 * Runs the second step of merchant sign-up. It takes a mobile number, an SMS code and a password,
 * adds them to the shop name and address passed from the first step in the "regist" intent list,
 * and posts everything to the server. Button clicks start the getCode, submit and loginThread
 * runnables on new threads. These call HttpUtil.sendPost on Contacts.url and report each outcome
 * to MyHandler as a message code, and MyHandler updates the UI on the main thread. The runnables
 * read the input fields that onClick fills just before starting them.
 */
package com.allevo.songcanapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.allevo.manager.RrkdPushServiceManager;
import com.allevo.songcanapp.contact.Contacts;
import com.allevo.utils.HttpUtil;
import com.allevo.utils.MD5Utils;
import com.allevo.utils.NetUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 快速注册输入手机号，验证码和密码
 * @ClassName: RegistSecond
 */
public class RegistSecond extends BaseActivity implements View.OnClickListener{

	private Button bt_yzm;
	private Button bt_sure;
	private EditText et_phone_number;
	private EditText et_passwordReg;
	private EditText et_smscode;
	private Handler mHandler;

	private SharedPreferences sp;
	/**
	 * Message codes for MyHandler.handleMessage, including NO_INTERNET below; every value must
	 * stay distinct or two cases would merge.
	 */
	private static final int GET_CODE_SUCCESS = 1;
	private static final int GET_CODE_FAILED = 2;
	private static final int REG_SUCCESS = 3;
	private static final int REG_FAILED = 4;
	private static final int SET_TEXT_TIME = 10;
	private static final int GET_CODE_FAILED_MSG = 5;
	private static final int REG_FAILED_MSG = 6;
	private static final int LOGIN_FAILED = 7;
	private static final int LOGIN_FAILED_MSG = 8;
	private static final int LOGIN_SUCCESS = 9;
	private Button bt_back2;


	private String shopname;
	private String areaname;
	private String cityname;
	private String cityname2;
	/**
	 * Trimmed copies of the text boxes taken in onClick; the worker threads and the back button
	 * read these fields, not the views.
	 */
	private String etphonenumber;
	private String etpasswordReg;
	private String etsmscode;
	private String address2;
	private ProgressDialog pd;
	/**
	 * Session values parsed from the login response in loginThread, then copied into Contacts and
	 * saved by saveNameAndPwd.
	 */
	private String token;
	private String bid;
	private String userName;
	private String bname;
	private String mobile;
	private String uid;
	/**
	 * Static reference to the current screen, assigned in onCreate.
	 */
	public static RegistSecond instance=null;
	private static final int NO_INTERNET = 11;//网络错误
	protected JSONObject myJsonObject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.regist2);
		instance=this;
		et_phone_number = (EditText) findViewById(R.id.et_phone_number);
		et_passwordReg = (EditText) findViewById(R.id.et_passwordReg);
		et_smscode = (EditText) findViewById(R.id.et_smscode);
		bt_yzm = (Button)findViewById(R.id.bt_yzm);
		bt_sure = (Button)findViewById(R.id.bt_sure);
		bt_back2 = (Button) findViewById(R.id.bt_back2);

		// "userInfo" receives the login data from saveNameAndPwd; submit also looks up cityname
		// and cityname2 there before falling back to the "config" values.
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		//设置点击事件
		bt_yzm.setOnClickListener(this);
		bt_sure.setOnClickListener(this);
		bt_back2.setOnClickListener(this);
		// Created on the main thread in onCreate, so messages sent by the worker threads are
		// handled on the UI thread, where the views may be touched.
		mHandler = new MyHandler();
		// Registers this screen in the application's activity list, which onTerminate finishes.
		RrkdApplication.getApplication().addActivity(this);
		//密码只保留允许的字符
		et_passwordReg.addTextChangedListener(new TextWatcher() {

			// Text before the current edit, saved by beforeTextChanged so afterTextChanged can
			// tell whether anything changed.
			String tmp = "";
			// Allowed password characters: dot, underscore, digits and ASCII letters; anything
			// else is dropped as it is typed.
			String digits = "._0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLIMNOPQRSTUVWXYZ";

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				tmp = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				// setText below re-enters this watcher. Typing "ab#" filters to "ab", and
				// setText("ab") runs the watcher again with tmp "ab#", so it filters again. The
				// next setText saves "ab" as tmp, the texts match, and the recursion stops.
				if (!str.equals(tmp)) {
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < str.length(); i++) {
						if (digits.indexOf(str.charAt(i)) >= 0) {
							sb.append(str.charAt(i));
						}
					}
					tmp = sb.toString();
					et_passwordReg.setText(tmp);
					// setText moves the cursor, so it is put back at the end of the filtered text.
					et_passwordReg.setSelection(tmp.length());
				}
			}
		});
	} 
	/*** 判断手机号码是否正确 	*/
	private boolean phoneNumFormat(String et_phone_number) {
		// matches() needs the whole string to fit: the digit 1 followed by exactly ten digits. For
		// example, "12345678901" passes, while "2345678901" or a number with a space fails.
		Pattern pattern = Pattern.compile("[1]\\d{10}");//设置匹配规则，1开头，长度为11
		// Tests the field etphonenumber; both callers in onClick assign that field from the phone
		// box immediately before calling, so it holds the same text as the argument.
		Matcher mc = pattern.matcher(etphonenumber); //判断手机号是否正确
		return mc.matches();
	}  
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back2:
			// The back button stores the last captured number and SMS code in "config", removes
			// any "etpassword" entry, then leaves the screen.
			SharedPreferences preferences = getSharedPreferences("config", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			//将输入的值存储到文件中
			editor.putString("etphonenumber", etphonenumber);
			editor.remove("etpassword");//密码不存明文
			editor.putString("etsmscode", etsmscode);

			editor.commit();
			onBackPressed();
			break;
		case R.id.bt_yzm:
			etphonenumber = et_phone_number.getText().toString().trim();
			if (etphonenumber==null || etphonenumber.equals("")) {
				Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			}else {
				if (!phoneNumFormat(etphonenumber)) {
					Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
				}else{
					// The request runs off the main thread; its result reaches the UI only through
					// mHandler.
					new Thread(getCode).start();	
				}
			}
			break;

		case R.id.bt_sure:
			SharedPreferences preferences2 = getSharedPreferences("config", Context.MODE_PRIVATE);
			// City and district names saved in "config", kept as fallbacks for submit.
			cityname = preferences2.getString("cityname", "");
			cityname2 = preferences2.getString("cityname2", "");
			etphonenumber = et_phone_number.getText().toString().trim();
			etpasswordReg = et_passwordReg.getText().toString().trim();
			etsmscode = et_smscode.getText().toString().trim();
			//得到第一步中的商户名和商铺详细地址等
			ArrayList<String> list = getIntent().getStringArrayListExtra("regist");
			if (TextUtils.isEmpty(etphonenumber)||TextUtils.isEmpty(etpasswordReg)
					||TextUtils.isEmpty(etsmscode)) {//判断手机号，密码以及验证码是否正确输入
				ArrayList<String> list1 = getIntent().getStringArrayListExtra("regist"); 
				// Shop name and address are loaded even when validation fails, so the fields are
				// filled either way.
				shopname = list1.get(0); 
				address2 = list1.get(1); 
				Toast.makeText(this,"不能为空", Toast.LENGTH_SHORT).show();
			}else {
				if (!phoneNumFormat(etphonenumber)) {
					Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
				}else{
					//将数据收集起来，准备提交给网络访问
					list.add(etphonenumber);
					list.add(etpasswordReg);
					list.add(etsmscode);
					//队列中的数据依次取出
					ArrayList<String> list2 = getIntent().getStringArrayListExtra("regist"); 
					shopname = list2.get(0);
					address2 = list2.get(1);
					for(int i=0; i<list2.size(); i++) {
						System.out.println(list2.get(i).toString());
					}
					// submit reads shopname, address2, cityname, cityname2 and the three inputs,
					// all assigned above before the thread starts.
					new Thread(submit).start();
				}
			}

			break;
		}

	}
	/** 显示进度条*/
	private void  showProgressDialog() {
		// The dialog is built and shown only while pd is null; the LOGIN_FAILED and
		// LOGIN_FAILED_MSG cases dismiss it.
		if(pd==null) {
			pd = new ProgressDialog(this);
			pd.setMessage("正在登陆，请稍后...");
			pd.setIndeterminate(true);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.show();
		}
	}
	/**保存用户的用户名，密码和token**/
	private void saveNameAndPwd(String userName,String passWord,String token, String bname, String bid){
		// Writes to the "userInfo" file and sets IsAuto to true; commit() writes synchronously,
		// and its caller is the loginThread background thread.
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("IsAuto", true);
		editor.putString("USER_NAME", userName);
		editor.putString("PASSWORD", passWord);
		editor.putString("TOKEN", token);
		editor.putString("BNAME",bname);
		editor.putString("BID", bid);
		editor.commit();
	}
	/** 处理子线程发来的消息，更新界面 */
	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_CODE_SUCCESS:
				// Starts the 60-second countdown, whose ticks return as SET_TEXT_TIME messages;
				// the button stays disabled until the count reaches 0.
				setTime();
				bt_yzm.setBackgroundColor(Color.LTGRAY);//灰色
				bt_yzm.setEnabled(false);
				bt_yzm.setClickable(false);
				Toast.makeText(getApplicationContext(), "获取验证码成功，请耐心等待",
						Toast.LENGTH_SHORT).show();
				break;

			case GET_CODE_FAILED:
				Toast.makeText(getApplicationContext(), "获取验证码失败", Toast.LENGTH_SHORT)
				.show();
				break;
			case REG_SUCCESS:
				try {
					//弹出一个对话框提示注册信息
					AlertDialog.Builder builder = new AlertDialog.Builder(
							RegistSecond.this).setTitle("注册成功")
							.setMessage("我们会在24小时之内审核该账户注册信息，请耐心等待!")
							.setPositiveButton("立即体验", new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Login runs only after the user taps the dialog button, and
									// it reuses the number and password typed for registration.
									new Thread(loginThread).start();
								}
							});
					builder.show();
					System.out.println("end");
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case REG_FAILED:
				Toast.makeText(getApplicationContext(), "注册失败", Toast.LENGTH_SHORT).show();
				break;
			case GET_CODE_FAILED_MSG:
				Toast.makeText(getApplicationContext(), (String)msg.obj,
						Toast.LENGTH_SHORT).show();
				break;		
			case REG_FAILED_MSG:
				Toast.makeText(getApplicationContext(), (String)msg.obj,
						Toast.LENGTH_SHORT).show();
				break;	
			case LOGIN_FAILED:
				if(pd!=null) {
					pd.dismiss();
				}
				Toast.makeText(RegistSecond.this, "用户名或密码错误", Toast.LENGTH_SHORT).show();
				break;
			case LOGIN_FAILED_MSG:
				if(pd!=null) {
					pd.dismiss();
				}
				// A null or empty server message only dismisses the dialog, with no toast.
				if (msg.obj == null || ((String)msg.obj).equals("")) {	
					break;
				}	
				Toast.makeText(RegistSecond.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case LOGIN_SUCCESS:

				// Order matters here: the activity stack is cleared and push login is started
				// before the main screen opens, and finish() removes this screen last.
				RrkdApplication.getApplication().getRrkdStackManager().popAllActivityExceptOne(null);
				RrkdPushServiceManager man = new RrkdPushServiceManager(RrkdApplication.getApplication());
				man.loginPushService();
				Intent intent = new Intent(RegistSecond.this,MainActivity_sliding.class);
				startActivity(intent);

				finish();
				break;
			case SET_TEXT_TIME:
				// The countdown sends 59 down to 0; at 0 the button is enabled and its background
				// and label are restored.
				int time = (Integer)msg.obj;
				System.out.println("time :"+time);
				if (time==0) {
					bt_yzm.setClickable(true);
					bt_yzm.setEnabled(true);
					bt_yzm.setBackgroundResource(R.drawable.fang);//设置背景
					bt_yzm.setText("获取验证码");//获取验证码
				}else {
					bt_yzm.setText(time+"秒后重发");
				}
				break;
			case NO_INTERNET:
				Toast.makeText(getApplicationContext(), "网络错误，请检查设置", Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	}
	/**
	 	 * 请求验证码
	 	 */
	Runnable getCode = new Runnable() {			      
		@Override
		public void run() {
			// Without a connection, only NO_INTERNET is sent and no request is made.
			boolean isInternet = NetUtils.IsHaveInternet(RegistSecond.this);
			if(!isInternet){
				mHandler.sendEmptyMessage(NO_INTERNET);
				return;
			}
			//传递参数
			Map<String, String> map = new HashMap<String, String>();
			map.put("reqName", "getMobileCode");
			map.put("mobile", etphonenumber);
			map.put("pdatype", "2");
			map.put("version", "1.1.1");
			// sendPost returning null or the literal "failed" is treated as a transport failure.
			String result = new HttpUtil().sendPost(Contacts.url, map, false, false);
			System.out.println("result :" +result);
			try {
				if (result==null || result.equals("failed")) {
					mHandler.sendEmptyMessage(GET_CODE_FAILED);
				}else {					
					JSONTokener jsonTokener = new JSONTokener(result.toString());
					JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
					// Only the string "false" in "success" counts as refusal, and the server's
					// "msg" is shown. A non-object reply or a missing key throws and ends in
					// GET_CODE_FAILED.
					if (jsonObject.getString("success").equals("false")){
						String fail_msg = jsonObject.getString("msg");
						Log.e("RegistSecond", fail_msg); 
						Message msg = new Message();
						msg.what = GET_CODE_FAILED_MSG;
						msg.obj = fail_msg;
						mHandler.sendMessage(msg);
					}else {
						mHandler.sendEmptyMessage(GET_CODE_SUCCESS);
					}
				}
			} catch (Exception e) {
				Log.e("CansongSplashActivity", "解析json错误："+e.getMessage());
				mHandler.sendEmptyMessage(GET_CODE_FAILED);
			}
		}
	};

	/**
	 * 提交信息
	 */
	Runnable submit = new Runnable() {    
		@Override
		public void run() {
			boolean isInternet = NetUtils.IsHaveInternet(RegistSecond.this);
			if(!isInternet){
				mHandler.sendEmptyMessage(NO_INTERNET);
				return;
			}
			System.out.println("run");
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("reqName", "reg");
				// Text fields are URL-encoded as UTF-8, while the number and code go as typed; the
				// password is sent as the MD5Utils.MD5 value, not the typed text.
				map.put("bname", URLEncoder.encode(shopname, "utf-8"));
				// Prefers the "userInfo" values and uses the "config" names read in onClick as
				// defaults.
				map.put("city", URLEncoder.encode(sp.getString("cityname", cityname), "utf-8"));
				map.put("district", URLEncoder.encode(sp.getString("cityname2", cityname2), "utf-8"));
				map.put("address", URLEncoder.encode(address2, "utf-8"));
				map.put("mobile",etphonenumber);
				map.put("code",etsmscode);
				map.put("pwd", MD5Utils.MD5(etpasswordReg));
				map.put("pdatype", "2");
				map.put("version", "1.1.1");
				map.put("udid", Contacts.UDID);
				System.out.println("bname :"+ shopname +"city" + cityname + " district:" + areaname 
						+" address:" + address2 +"mobile:" + etphonenumber +"cityname2" + cityname2);
				String result = new HttpUtil().sendPost(Contacts.url, map, false, false);
				System.out.println("reg result :" +result);

				// Same reply handling as getCode: null or "failed" gives REG_FAILED, success
				// "false" passes the server message, and anything else is success.
				if (result==null || result.equals("failed")) {
					mHandler.sendEmptyMessage(REG_FAILED);
				}else {
					JSONTokener jsonTokener = new JSONTokener(result.toString());
					JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
					if (jsonObject.getString("success").equals("false")){
						String fail_msg = jsonObject.getString("msg");
						Log.e("RegistSecond", fail_msg); 
						Message msg = new Message();
						msg.what = REG_FAILED_MSG;
						msg.obj = fail_msg;
						mHandler.sendMessage(msg);
					}else {
						mHandler.sendEmptyMessage(REG_SUCCESS);
					}
				}
			} catch (Exception e) {
				Log.e("CansongSplashActivity", "解析json错误："+e.getMessage());
				// Encoding errors and malformed replies both end here as a plain REG_FAILED.
				mHandler.sendEmptyMessage(REG_FAILED);
			}
		}
	};
	/* * 登录*/
	Runnable loginThread = new Runnable() {		
		@Override
		public void run() {
			try {
				boolean isInternet = NetUtils.IsHaveInternet(RegistSecond.this);
				if(!isInternet){
					mHandler.sendEmptyMessage(NO_INTERNET);
					return;
				}
				Map<String,String> map = new HashMap<String, String>(); 
				map.put("reqName","login");
				map.put("username",etphonenumber);
				// Sends the same MD5Utils.MD5 value of the password that submit used at
				// registration.
				map.put("pwd", MD5Utils.MD5(etpasswordReg));
				map.put("pdatype", "2");
				map.put("version", "1.1.1");
				String result = new HttpUtil().sendPost(Contacts.url, map, false, false);
				System.out.println("login result :"+result);
				if(result==null || result.equals("failed")) {
					mHandler.sendEmptyMessage(LOGIN_FAILED);
					return ;
				}
				JSONTokener jsonTokener = new JSONTokener(result.toString());
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				if(jsonObject.getString("success").equals("false")) {
					String fail_msg = jsonObject.getString("msg");
					Message msg = new Message();
					msg.obj = fail_msg;
					msg.what = LOGIN_FAILED_MSG;
					mHandler.sendMessage(msg);
					return;
				}	
				// All six keys are required; a missing one throws JSONException and ends in
				// LOGIN_FAILED.
				token = jsonObject.getString("token");
				bid = jsonObject.getString("businessid");
				userName = jsonObject.getString("name");
				bname = jsonObject.getString("bname");
				mobile = jsonObject.getString("mobile");
				uid = jsonObject.getString("uid");
				// Process-wide session state is kept in Contacts statics, which other screens read
				// after LOGIN_SUCCESS.
				Contacts.USERNAME = userName;
				System.out.println(Contacts.USERNAME);
				Contacts.Uid = uid;
				Contacts.TOKEN=(token);
				Contacts.BID=(bid);
				Contacts.BNAME=(bname);
				Contacts.MOBILE=(mobile);
				Contacts.isLogin = true;
				//保存信息  携带token成功返回
				saveNameAndPwd(userName,MD5Utils.MD5(etpasswordReg),token,bname,bid);	
				mHandler.sendEmptyMessage(LOGIN_SUCCESS);
			}catch(Exception e) {
				System.out.println("catch");
				e.printStackTrace();			
				mHandler.sendEmptyMessage(LOGIN_FAILED);
			}
		}
	};  
	/*** 定时器：设置定时操作，在某个时间重复操作*/
	private void setTime() {
		// A daemon timer, so it does not keep the process alive on its own.
		Timer time = new Timer(true);//创建Timer
		TimerTask tt = new TimerTask() {
			// Each task has its own counter. Ticks start after 1 s and repeat every second,
			// sending 59, 58 … 0; the tick after 0 cancels the timer.
			int countTime = 60;
			@Override
			public void run() {
				if(countTime > 0) {
					countTime--;
					Message msg = new Message();
					msg.obj = countTime;
					msg.what = SET_TEXT_TIME;
					mHandler.sendMessage(msg);
				} else {
					time.cancel();//倒计时结束，停止定时器
				}
			}
		};
		time.schedule(tt, 1000, 1000);//设置定时操作，一秒后操作，之后每隔一秒操作
	}
}
