/*
 * Builds the navigation menu fragment. It shows the app version and a shortened store name, and
 * opens other screens when menu rows are tapped. Logging out runs in three steps: a confirmation
 * dialog, then a spinner while a worker thread posts a logout request, then a main-thread handler.
 * The handler dismisses the spinner and either shows a toast or clears the static Contacts
 * session, turns off the stored auto-login flag and returns to LoginActivity. The fields pd and sp
 * are shared across these steps.
 */
package com.allevo.songcanapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.allevo.songcanapp.contact.Contacts;
import com.allevo.utils.HttpUtil;
import com.allevo.utils.NetUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class NavigationListFragment extends Fragment implements View.OnClickListener {
	private TextView tv_distinct;
	private TextView tv_myorder;
	private TextView tv_myinfo;
	private TextView tv_pwd;
	private TextView tv_logout;
	private static final String TAG = "NavigationListFragment";
	private TextView tv_store;
	private TextView tv_versionInfo;
	private String versionName;
	private SharedPreferences sp;
	/**
	 * Values for msg.what that quitLogin sends to mHandler. Each outcome has its own value so the
	 * handler's switch can pick the matching branch.
	 */
	protected static final int QUIT_FAILED = 110;
	protected static final int QUIT_FAILED_MSG = 120;
	protected static final int QUIT_SUCCESS = 130;
	protected static final int NO_INTERNET = 140;
	/**
	 * Set only by showProgressDialog and reset to null by mHandler on every message, so at most
	 * one spinner exists at a time.
	 */
	private ProgressDialog pd;
	
	
	// 退出登录的线程
	Runnable quitLogin = new Runnable() {

		@Override
		public void run() {
			// Runs on the worker thread. With no connection it posts NO_INTERNET and returns
			// before any request is built.
			boolean isInternet = NetUtils
					.IsHaveInternet(getActivity());
			if (!isInternet) {
				mHandler.sendEmptyMessage(NO_INTERNET);
				return;
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("reqName", "pdaLoginOut");
			map.put("uid", Contacts.Uid);
			map.put("pdatype", "2");
			map.put("version", "1.1.1");
			HttpUtil http = new HttpUtil();
			// A null, "failed" or empty result all lead to QUIT_FAILED in the else branch below.
			String result = http.sendPost(Contacts.url, map, true, false);
			if (result != null && !result.equals("failed") && !result.equals("")) {
				JSONTokener jsonTokener;
				JSONObject jsonObject;
				try {
					jsonTokener = new JSONTokener(result.toString());
					// The cast assumes the body is a JSON object. An array, or a missing "success"
					// key, throws and is caught below as QUIT_FAILED.
					jsonObject = (JSONObject) jsonTokener.nextValue();
					String success = jsonObject.getString("success");
					System.out.println("quit result :" + result);
					// Only the literal "false" counts as failure, so any other value of "success"
					// is treated as a successful logout.
					if (success.equals("false")) {
						String fail_MSG = jsonObject.getString("msg");
						Message msg = new Message();
						msg.what = QUIT_FAILED_MSG;
						// Carries the server's own message so the handler can show it instead of
						// the generic text.
						msg.obj = fail_MSG;
						mHandler.sendMessage(msg);
					}  else {
						mHandler.sendEmptyMessage(QUIT_SUCCESS);
					}
				} catch (Exception e) {
					Log.e("CansongSplashActivity", "解析json错误："
							+ e.getMessage());
					mHandler.sendEmptyMessage(QUIT_FAILED);
				}

			} else {
				mHandler.sendEmptyMessage(QUIT_FAILED);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.navigation, null);
		// The same preferences are read in onResume for the fallback store name and written by the
		// handler on logout.
		sp = getActivity().getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		tv_distinct = (TextView) v.findViewById(R.id.tv_distinct);
		tv_myorder = (TextView) v.findViewById(R.id.tv_myorder);
		tv_myinfo = (TextView) v.findViewById(R.id.tv_myinfo);
		tv_pwd = (TextView) v.findViewById(R.id.tv_pwd);
		tv_logout = (TextView) v.findViewById(R.id.tv_logout);
		tv_store = (TextView) v.findViewById(R.id.tv_store);
		tv_versionInfo = (TextView) v.findViewById(R.id.tv_versionInfo);
		// Only these five rows get listeners; tv_store and tv_versionInfo are display-only, so
		// onClick handles only these ids.
		tv_distinct.setOnClickListener(this);
		tv_myorder.setOnClickListener(this);
		tv_myinfo.setOnClickListener(this);
		tv_pwd.setOnClickListener(this);
		tv_logout.setOnClickListener(this);
		try {
			// If the package is not found, the exception is printed and versionName and the label
			// are left unchanged.
			PackageInfo pinfo = getActivity().getPackageManager()
					.getPackageInfo("com.allevo.songcanapp", PackageManager.GET_CONFIGURATIONS);
            versionName = pinfo.versionName;
            tv_versionInfo.setText("版本号：V "+versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
	
		return v;

	}

	 @Override  
	    public void onResume() {  
	        // "-1" is the cleared value the logout branch writes. In that case, or when BNAME is
	        // null, the name stored under "BNAME" is used instead, defaulting to empty.
	        if (Contacts.BNAME!=null&&!Contacts.BNAME.equals("-1")) {
			   // Names longer than 7 characters are cut. A 10-character name shows its first 7
			   // characters plus "..." inside parentheses, while a 7-character name is shown
			   // whole.
			   if(Contacts.BNAME.length()>7){
				   String substring = Contacts.BNAME.substring(0, 7);
				   substring = substring + "...";
				   tv_store.setText("(" + substring + ")");
			   }else{
				   tv_store.setText("(" + Contacts.BNAME + ")");
			   }
			} else {
				String bname = sp.getString("BNAME", "");
				if(bname.length()>7){
					String substring = bname.substring(0, 7);
					substring = substring + "...";
					tv_store.setText("(" + substring + ")");
				}else{
				tv_store.setText("(" + bname + ")");
				}

			}
	        super.onResume();  
	    }  

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_distinct:
			Intent intent = new Intent(getActivity(), Dis.class);
			startActivity(intent);
			break;
		case R.id.tv_myorder:
			Intent my_myorder = new Intent(getActivity(), MyCSInfo.class);
			startActivity(my_myorder);
			break;
		case R.id.tv_myinfo:
			Intent my_account_intent = new Intent(getActivity(), UpdateMyData.class);
			startActivity(my_account_intent);
			break;
		case R.id.tv_pwd:
			Intent intent_pwd = new Intent(getActivity(), AlterPWD.class);
			startActivity(intent_pwd);
			break;
		case R.id.tv_logout:
			// Only the positive button starts the logout; the negative one just closes the dialog.
			new AlertDialog.Builder(getActivity())
					.setTitle("退出登录")
					.setMessage("是否确认退出？")
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}
							})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The spinner is shown before the thread starts, so the
									// handler's dismiss always finds it.
									showProgressDialog("正在退出登录，请稍后...");
									new Thread(quitLogin).start();
								}
							}).show();

			break;

		}
	}

	private void showProgressDialog(String message) {
		// When a dialog already exists, nothing is created and the new message is not applied.
		if (pd == null) {
			pd = new ProgressDialog(getActivity());
			pd.setMessage(message);
			pd.setIndeterminate(true);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.show();
		}

	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment, so
	 * handleMessage runs there and can touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The spinner is dismissed first for every outcome, including NO_INTERNET.
			if (pd != null) {
				pd.dismiss();
				pd = null;
			}
			switch (msg.what) {

			case QUIT_FAILED:

				Toast.makeText(getActivity(), "退出失败", Toast.LENGTH_SHORT).show();

				break;
			case QUIT_FAILED_MSG:
					// A null or empty server message falls back to the generic failure toast.
					if (msg.obj != null && !((String) msg.obj).equals("")) {
						Toast.makeText(getActivity(), (String) msg.obj,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), "退出失败", Toast.LENGTH_SHORT)
								.show();
					
				}

				break;
			case QUIT_SUCCESS:
				RrkdApplication.getApplication().logoutSucess();
				// Resetting the fields to "-1" makes onResume fall back to the stored store name.
				Contacts.isLogin = false;
				Contacts.USERNAME = "-1";
				Contacts.TOKEN = "-1";
				Contacts.BID = "-1";
				Contacts.BNAME = "-1";
				Contacts.MOBILE = "-1";
				SharedPreferences.Editor editor = sp.edit();
				// Clears the auto-login flag. commit writes it synchronously, before the login
				// screen is started.
				editor.putBoolean("IsAuto", false);
				editor.commit();
				Intent quit_Intent = new Intent(getActivity(),
						LoginActivity.class);
				startActivity(quit_Intent);
				// Finishing the host activity keeps Back from returning to the logged-in screen.
				getActivity().finish();
				break;
			case NO_INTERNET:
				Toast.makeText(getActivity(), "网络错误，请检查设置", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}

	};

}
