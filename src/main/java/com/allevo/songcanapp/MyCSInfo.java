/*
 * Shows four service figures for the business whose BID was saved at login. Each onResume starts
 * getCansongDetail on a new thread, which posts a "myService" request. The thread sends mHandler a
 * failure code, the server's msg text, or an array of four response strings. mHandler runs on the
 * main thread and shows a toast for failures; otherwise it fills four TextViews, with "0" for any
 * null or empty value. The back image is the only click source and finishes the activity.
 */
package com.allevo.songcanapp;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.allevo.songcanapp.contact.Contacts;
import com.allevo.utils.HttpUtil;
import com.allevo.utils.NetUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class MyCSInfo extends BaseActivity implements View.OnClickListener{
	private TextView tv_service;//服务
	private TextView tv_call;//接单
	private ImageView iv_back;
	private TextView tv_long;//距离
	private TextView tv_minu;//时间
	private SharedPreferences sp;
	/**
	 * Message codes from getCansongDetail to mHandler; the two FAILED codes differ only in whether
	 * server text is shown.
	 */
	protected static final int NO_INTERNET = 100;//没网
	protected static final int GET_CANSONG_DETAIL_FAILED = 101;
	protected static final int GET_CANSONG_DETAIL_FAILED_MSG = 102;
	protected static final int GET_CANSONG_DETAIL_SUCCESS = 103;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_cs_info);
		sp=getSharedPreferences("userInfo", MODE_PRIVATE);
		//查找控件并设置点击监听器
		tv_service=(TextView) findViewById(R.id.tv_service);
		tv_call=(TextView) findViewById(R.id.tv_call);
		tv_long=(TextView) findViewById(R.id.tv_long);
		tv_minu=(TextView) findViewById(R.id.tv_minu);
		iv_back=(ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
	}
	/**
	 * 获取用户详细数据
	 */
	Runnable getCansongDetail=new Runnable() {
		
		@Override
		public void run() {
			//检查网络状态
			boolean isInternet = NetUtils.IsHaveInternet(MyCSInfo.this);
			if(!isInternet){
				mHandler.sendEmptyMessage(NO_INTERNET);
				return;
			}
			// BID is written only by a manual login in LoginActivity; without one, an empty bid is
			// still sent.
			String bid = sp.getString("BID", "");
			Map<String, String> map = new HashMap<String, String>();
			map.put("reqName", "myService");
			map.put("pdatype", "2");
			map.put("bid", bid);
			map.put("version", "1.1.1");
			HttpUtil httpUtil = new HttpUtil();
			String result = httpUtil.sendPost(Contacts.url, map, true, false);
			// An empty result is also a failure here, unlike in LoginActivity.
			if (result == null || result.equals("failed") || result.equals("")) {
				mHandler.sendEmptyMessage(GET_CANSONG_DETAIL_FAILED);
			} else {
				try {
					JSONTokener jsonTokener = new JSONTokener(result.toString());
					JSONObject jsonObject = (JSONObject) jsonTokener
							.nextValue();
					String suc = jsonObject.getString("success");
					System.out.println("get cansong detail result :" + result);
					if (suc.equals("false")) {
						String fail_MSG = jsonObject.getString("msg");
						Message msg = new Message();
						msg.what = GET_CANSONG_DETAIL_FAILED_MSG;
						// The server's text travels in msg.obj, which the handler checks for null
						// or empty.
						msg.obj = fail_MSG;
						mHandler.sendMessage(msg);
					} else {
						String suc_MSG = jsonObject.getString("respondNum");
						String dstance = jsonObject.getString("dstance");
						String timesaver = jsonObject.getString("timesaver");
						String auditTime = jsonObject.getString("auditTime");
						// Index order matters: 0 respondNum, 1 dstance, 2 timesaver, 3 auditTime,
						// as the handler reads them.
						String[] str = new String[] { suc_MSG, dstance,
								timesaver, auditTime };
						Message msg_suc = new Message();
						msg_suc.what = GET_CANSONG_DETAIL_SUCCESS;
						msg_suc.obj = str;
						mHandler.sendMessage(msg_suc);
					}
				} catch (Exception e) {
					Log.e("CansongSplashActivity", "解析json错误："+e.getMessage());
					mHandler.sendEmptyMessage(GET_CANSONG_DETAIL_FAILED);
				}
			}
		}
	};
	
	private Handler mHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NO_INTERNET://网络错误
				Toast.makeText(MyCSInfo.this, "网络错误，请检查设置", Toast.LENGTH_SHORT).show();
				break;
			case GET_CANSONG_DETAIL_FAILED://获取餐送详细数据失败
				Toast.makeText(MyCSInfo.this, "获取餐送详细数据失败", Toast.LENGTH_SHORT).show();
				break;
			case GET_CANSONG_DETAIL_FAILED_MSG:
				// A null or empty server message falls back to the generic failure text.
				if(msg.obj!=null && !((String)msg.obj).equals("")){//获取餐送详细数据失败，已返回错误消息
					Toast.makeText(MyCSInfo.this, ((String)msg.obj), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(MyCSInfo.this, "获取餐送详细数据失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case GET_CANSONG_DETAIL_SUCCESS://获取餐送详细数据成功
				String[] str=(String[]) msg.obj;
				//验证数据
				if(str[0]==null||str[0].equals("")){
					str[0]="0";
				}
				if(str[1]==null||str[1].equals("")){
					str[1]="0";
				}
				if(str[2]==null||str[2].equals("")){
					str[2]="0";
				}
				if(str[3]==null||str[3].equals("")){
					str[3]="0";
				}
				//设置数据--必须在UI线程
				tv_service.setText(str[3]);//服务
				tv_call.setText(str[0]);//接单
				tv_long.setText(str[1]);//距离
				tv_minu.setText(str[2]);//时间
				break;
			}
		}
		
	};

	@Override
	protected void onResume() {
		//获取餐送详细数据
		new Thread(getCansongDetail).start();
		super.onResume();
	}
	@Override
	public void onClick(View v) {
		// No view check is needed, because only iv_back has this listener.
		finish();	
	}
}
