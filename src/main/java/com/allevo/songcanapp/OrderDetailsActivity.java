/*
 * Shows the user's orders for one day in a pull-to-refresh list and lets the user place a new
 * order by holding a button to record a voice clip. Once a location is found, loadNewData asks for
 * page 1, and loadMoreData asks for later pages until the shared entity reports it is full; each
 * reply is merged into entity and shown through the adapter. Holding the record button starts
 * SoundMeter writing an .amr file, a 300 ms poll redraws the volume image, and a one-second timer
 * counts down 60 ticks. Releasing the button, or the countdown reaching zero, stops recording and
 * uploads the clip through sendCSOrder if it lasted at least a second. Network callbacks and timer
 * ticks report to mHandler, which updates the popup, dialogs and list on the thread that created
 * the fragment.
 */
package com.allevo.songcanapp;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.allevo.adapter.MyAdapter;
import com.allevo.http.RrkdHttpStringResponse;
import com.allevo.javabean.OrderData;
import com.allevo.model.Address;
import com.allevo.model.OrderDataCollects;
import com.allevo.songcanapp.contact.Contacts;
import com.allevo.utils.BBListView;
import com.allevo.utils.BaiMapSimpleFragment;
import com.allevo.utils.NetUtils;
import com.allevo.utils.PlayerButton;
import com.allevo.utils.RrkdHttpTools;
import com.allevo.voice.SoundMeter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderDetailsActivity extends BaiMapSimpleFragment implements View.OnClickListener {
	private static String TAG = OrderDetailsActivity.class.getSimpleName();
	/**
	 * Set to the current fragment in onCreateView, so other code can reach it through the class.
	 */
	public static OrderDetailsActivity instance = null;
	
	
	private ImageView iv_default;
	private MyAdapter adapter;
	/**
	 * Holds every loaded page. The adapter is given entity.getEntity() once, so
	 * notifyDataSetChanged only shows new rows if addList changes that same list in place.
	 */
	private OrderDataCollects entity = new OrderDataCollects();
	private ImageView iv_kefu;
	private ImageView iv_showNav;
	private TextView tv_today_time, tv_count_info,tv_businessname;

	private String date;
	private SharedPreferences sp;
	
	private RelativeLayout ding;
	/**
	 * Recording gesture state: 1 means idle and 2 means an ACTION_DOWN started a recording. A
	 * second ACTION_DOWN cannot restart recording, and UP/CANCEL only act after a real start.
	 */
	private int flag = 1;

	/**
	 * Month-day pattern used both for the "time" field sent with page 1 and for
	 * getDateBeforeToday.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat ("MM月dd日");
	private SimpleDateFormat formatter2 = new SimpleDateFormat ("HH:mm:ss");
	private SoundMeter mSensor;
	/**
	 * Comes from SystemClock.currentThreadTimeMillis, which is the CPU time of the calling thread,
	 * not wall time; it is only used to build the file name.
	 */
	private long startVoiceT;
	private static final int POLL_INTERVAL = 300;
	private RelativeLayout voice_rcd_hint_anim_area,voice_too_short;

	private String voiceName;
	private long startTime;
	private long endTime;
	private long duration;
	/**
	 * Message code that hides the "too short" hint; it is posted with a 2000 ms delay so the hint
	 * stays visible for two seconds.
	 */
	private static final int TIME_SHORT=17;
	
	/**
	 * True from start() until stop(). Both the touch-up path and the countdown check it, so only
	 * whichever runs first stops the recorder and uploads.
	 */
	private boolean inVoice=false;
	private Timer timer = null;
	
	/**
	 * Sent once per second by the task from setTime, carrying the seconds left in msg.obj.
	 */
	private final static int SET_VOICE_TIME=22;
	private static final int POST_VOICE_SUCCESS=11;
	private static final int POST_VOICE_FAILED_MSG=16;
	/**
	 * One dialog shared by location, loading, ordering, hastening and cancelling; whichever path
	 * dismisses pd closes the dialog that is current at that moment.
	 */
	private ProgressDialog pd;
	
	private LinearLayout ll_date;
	private LinearLayout rcChat_popup;
	private ImageView volume;
	
	/**
	 * Subtracts daycount whole 24-hour periods from now and formats the result as month-day. For
	 * example, daycount 1 moves back 86,400,000 ms, giving yesterday's month and day.
	 */
	public String getDateBeforeToday(int daycount) {
		Calendar calendar = Calendar.getInstance();
		long time = calendar.getTimeInMillis();
		// The product, 86,400,000, fits in an int; it is widened to long before being multiplied
		// by daycount, so large daycounts do not overflow.
		long tmptime = 24 * 3600 * 1000;
		long benovertime = time - (daycount * tmptime);
		Date todayDate = new Date(benovertime);
		String dateText = formatter.format (todayDate);
		return dateText;
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.order_details, container, false);
		instance = this;
		sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		mSensor = SoundMeter.getRecorder();
		iv_kefu = (ImageView) view.findViewById(R.id.iv_kefu);
		ding = (RelativeLayout) view.findViewById(R.id.ding);
		iv_default = (ImageView) view.findViewById(R.id.iv_default);
		ll_date = (LinearLayout) view.findViewById(R.id.ll_date);
		rcChat_popup = (LinearLayout) view.findViewById(R.id.rcChat_popup);
		volume = (ImageView) view.findViewById(R.id.voice_rcd_hint_anim);
		tv_businessname = (TextView) view.findViewById(R.id.tv_businessname);
		voice_rcd_hint_anim_area = (RelativeLayout) view.findViewById(R.id.voice_rcd_hint_anim_area);
		voice_too_short = (RelativeLayout) view.findViewById(R.id.voice_too_short);
		tv_short = (TextView)  view.findViewById(R.id.tv_short);
		iv_showNav = (ImageView) view.findViewById(R.id.iv_showNav);
		iv_showNav.setOnClickListener(this);
		// Listens for the order-update broadcast; the matching unregisterReceiver call is in
		// onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("CANSONG_UPDATE_ORDER_LIST");
		getActivity().registerReceiver(receiver, filter);
		iv_kefu.setOnClickListener(this);
		// 发动按钮监听
		ding.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A recording starts only on a press while idle; flag is moved to 2 at the end of
				// this branch.
				if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {
					// Returning false here does not consume the press, so no UP event follows and
					// flag stays 1.
					if (!Environment.getExternalStorageDirectory().exists()) {
						Toast.makeText(getActivity(), "未检测到SD卡", Toast.LENGTH_LONG).show();
						return false;
					} else {
						// startTime, in wall-clock ms, is what the duration check uses later.
						startVoiceT = SystemClock.currentThreadTimeMillis();
						startTime = System.currentTimeMillis();
						voiceName = startVoiceT + ".amr";
						rcChat_popup.setVisibility(View.VISIBLE);
						voice_rcd_hint_anim_area.setVisibility(View.VISIBLE);
						voice_too_short.setVisibility(View.INVISIBLE);
						System.out.println("开始录音");
						start(voiceName);
						/**到时间停止当前*/
						setTime();
						inVoice=true;
						flag = 2;
						System.out.println("voice end");
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (flag == 2) {
						System.out.println("leave");
						System.out.println("停止录音");
						flag=1;
						// inVoice is already false if the countdown ended the recording first; in
						// that case only flag is reset.
						if(inVoice==true){
							stop();
							inVoice=false;
							// Cancelling the timer keeps a late tick from stopping or uploading a
							// second time.
							if (timer != null) {
								timer.cancel();
								timer = null;
							}
							endTime = System.currentTimeMillis();
							duration = endTime - startTime;
							// Clips under one second are discarded with a hint that TIME_SHORT
							// hides two seconds later. For example, 800 ms is rejected, while 1500
							// ms is uploaded with voicetime "1".
							if (duration < 1000) {
								voice_rcd_hint_anim_area.setVisibility(View.INVISIBLE);
								voice_too_short.setVisibility(View.VISIBLE);
								tv_short.setText("录音时间短于1秒，无法下单");
								mHandler.sendEmptyMessageDelayed(TIME_SHORT, 2000);	
							} else {
								rcChat_popup.setVisibility(View.GONE);
								// Clearing pd makes showProgressDialog build a new dialog for the
								// upload.
								pd=null;
								sendCSOrder();
							}
						}
						return false;
					}
				}
				// Consuming the press and other events keeps UP/CANCEL coming to this listener, so
				// a started recording can be stopped.
				return true;
			}
		});
		bbListView = (BBListView) view.findViewById(R.id.lv_details);
		adapter = new MyAdapter(getActivity(), entity.getEntity());
		bbListView.setAdapter(adapter);
		bbListView.setOnLastItemVisibleListener(this);
		bbListView.setOnRefreshListener(this);
		// Only the pull-down gesture refreshes; later pages come through the last-item-visible
		// listener.
		bbListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		bbListView.setShowIndicator(false);
		footer = bbListView.getFooterLoadingView();
		tv_today_time = (TextView) view.findViewById(R.id.tv_today_time);
		tv_count_info = (TextView) view.findViewById(R.id.tv_count_info);
		// The date is taken once, when the view is created, and every page-1 request sends that
		// same value.
		date = getCurrentDate();
		System.out.println("date : " + date);
		adapter.setOnAdapterItemClickListener(new MyAdapter.onAdapterClickListener() {

			@Override
			public void onPlayItemClick(View v, int position) {
				play(v, position);
			}

			@Override
			public void onHastenItemClick(View v, int position) {
				hasten(v, position);
			}

			@Override
			public void onDialItemClick(View v, int position) {
				dial(v, position);
			}

			@Override
			public void onCancelItemClick(View v, int position) {
				cancel(v, position);
			}
		});

		return view;
	}

	/**
	 * Only orders in state "0" are sent for cancelling; any other state just shows a toast.
	 */
	private void cancel(View v, int position) {
		final OrderData data = entity.getEntity().get(position);
		String goodsId = data.getGoodsid();
		String state = data.getState();
		if (state.equals("0")) {
			cancelSubmit(goodsId);
		} else {
			Toast.makeText(getActivity(), "订单不是等待接单状态，无法取消订单", Toast.LENGTH_SHORT).show();
		}
	}

	private void dial(View v, int position) {
		final OrderData data = entity.getEntity().get(position);
		// ACTION_DIAL opens the dialer with the courier's number filled in; the user still has to
		// place the call.
		new android.app.AlertDialog.Builder(getActivity()).setTitle("拨打电话").setMessage("是否确认拨打送货人电话？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setAction("android.intent.action.DIAL");
				intent.setData(Uri.parse("tel:" + data.getCourierphone()));
				startActivity(intent);
			}
		}).show();
	}

	/**
	 * Same rule as cancel: hastening is only requested for orders in state "0".
	 */
	private void hasten(View v, int position) {
		final OrderData data = entity.getEntity().get(position);
		String state = data.getState();
		final String goodsId = data.getGoodsid();
		if (state.equals("0")) {
			hastenSubmit(goodsId);
		} else {
			Toast.makeText(getActivity(), "订单不是等待接单状态，无法催单", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * lastPosition and lastV remember the row that played last. Switching rows resets that row's
	 * icon to pl0 and clears the app-wide player before the new clip plays. Pressing the same row
	 * again calls play on the same button.
	 */
	private void play(View v, int position) {
		vPlayButton = (PlayerButton) v;
		final OrderData data = entity.getEntity().get(position);
		// A null or empty voice URL shows the same failure toast as a playback exception.
		if (data.getVoiceurl() != null && !data.getVoiceurl().equals("")) {
			try {
				if (lastPosition != position) {
					if (lastPosition != -1 && lastV != null) {
						Drawable img_off = getResources().getDrawable(R.drawable.pl0);
						lastV.setCompoundDrawablesWithIntrinsicBounds(img_off, null, null, null);
					}
					RrkdApplication.getApplication().cleanMediaPlayerInstence();
					lastPosition = position;
					lastV = (PlayerButton) v;
				}
				vPlayButton.play(data.getVoiceurl());
			} catch (Exception e) {
				Toast.makeText(getActivity(), "播放录音失败", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getActivity(), "播放录音失败", Toast.LENGTH_SHORT).show();
		}

	}

	private TextView tv_short;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The location lookup, and so the first load, only starts when a network is available;
		// otherwise the list stays empty until loadNewData is called another way.
		if (NetUtils.IsHaveInternet(getActivity())) {
			getCurrentAddress(mySearchListener);
		}
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Location callbacks: the start shows a spinner, a result triggers the first data load, and
	 * the finish dismisses whatever dialog pd holds at that point.
	 */
	private BaiMapSimpleFragment.MyOwnSearchListenrer mySearchListener = new BaiMapSimpleFragment.MyOwnSearchListenrer() {

		@Override
		public void searchStarted() {
			showProgressDialog("正在定位，请稍候....");
		}

		@Override
		public void onAddressResult(Address address) {
			beginRefershData(address, true);
		}

		@Override
		public void searchFinished() {
			if (pd != null) {
				pd.dismiss();
			}
		}

	};

	@Override
	public void onResume() {
		super.onResume();
		// Prefers the in-memory name unless it is null or "-1", then falls back to the stored
		// "BNAME", which defaults to "", giving "()". Names longer than three characters are cut,
		// so "ABCDE" shows as "(ABC...)".
		if(Contacts.BNAME!=null&&!Contacts.BNAME.equals("-1")){
			if(Contacts.BNAME.length()>3){
				String bName = Contacts.BNAME.substring(0, 3);
				bName+="...";
				tv_businessname.setText("("+bName+")");
			}else{
				tv_businessname.setText("("+Contacts.BNAME+")");
			}
		}else{
			String bName = sp.getString("BNAME", "");
			if(bName.length()>3){
				String bName1 = bName.substring(0, 3);
				bName1+="...";
				tv_businessname.setText("("+bName1+")");
			}else{
				tv_businessname.setText("("+bName+")");
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops any clip still playing when the screen is left and resets its icon to the idle
		// image.
		if(vPlayButton!=null){
			vPlayButton.onPause();
			Drawable img_off = getResources().getDrawable(R.drawable.pl0);
			vPlayButton.setCompoundDrawablesWithIntrinsicBounds(img_off, null, null, null);
		}
	}

	/**
	 * -1 means no row has played yet, so there is no previous icon to reset.
	 */
	int lastPosition = -1;
	PlayerButton lastV;
	private PlayerButton vPlayButton;

	@Override
	protected void loadNewData() {
		Address address = new Address();
		if (currentAddress != null) {
			address.setLat(currentAddress.getLat());
			address.setLng(currentAddress.getLng());
		} else {
			address.setLat(0.0);
			address.setLng(0.0);
		}
		beginRefershData(address, false);
	}

	private void beginRefershData(Address address, boolean isnew) {
		// getActivity() is null once the fragment is detached, so late callbacks do nothing
		// instead of touching a missing context.
		if (getActivity() != null) {
			if (!NetUtils.IsHaveInternet(getActivity())) {
				displayMsg(R.string.rrkd_net_bad);
			} else {
				loadNewData(address, isnew);
			}
		}
	}

	/**
	 * Requests page 1 for the saved date. The reply fills the list, the footer state, the daily
	 * counters and the time label.
	 */
	protected void loadNewData(Address address, boolean isnew) {
		Logger.i(TAG, "loadNewData -------------------------- ");
		RrkdHttpStringResponse responseHandler = new RrkdHttpStringResponse() {
			@Override
			public void onStart() {
				Logger.i(TAG, "loadNewData --------onStart----------------- ");
				showProgressDialog("正在加载数据，请稍候....");

			}

			@Override
			public void onFinish() {
				onFinishedRefresh();
				Logger.i(TAG, "loadNewData --------onFinish----------------- ");
				if (pd != null) {
					pd.dismiss();
				}
			}

			@Override
			public void onSuccess200(int statusCode, String responseString) {
				Logger.i(TAG, "--------------------------onSuccess200---");

				try {

					JSONObject json = new JSONObject(responseString);
					JSONArray jsonArray = json.getJSONArray("data");
					ArrayList<OrderData> tmpList = OrderData.parseJson(jsonArray);
					int pageCount = json.optInt("pagecount");
					int currentPageIndex = json.optInt("pageindex");
					entity.addList(tmpList, pageCount, currentPageIndex);
					// pagecount 0 means there are no orders, so the placeholder image replaces the
					// list.
					if (pageCount == 0) {
						bbListView.setVisibility(View.GONE);
						iv_default.setVisibility(View.VISIBLE);
					} else {
						bbListView.setVisibility(View.VISIBLE);
						iv_default.setVisibility(View.GONE);
					}
					adapter.notifyDataSetChanged();
					// The footer handler receives entity's paging state as msg.what, which lets it
					// show more-to-load or all-loaded.
					Message msg = footerRefresher.obtainMessage();
					int currentStat = entity.getCurrentStat();
					msg.what = currentStat;
					footerRefresher.sendMessage(msg);
					onStartRefresh();

					// Missing counters fall back to "0", so the summary line always has numbers in
					// it.
					String countin = json.optString("countin", "0");
					String contover = json.optString("contover", "0");
					tv_count_info.setText("进行中：" + countin + "单；已签收：" + contover + "单！");
					ll_date.setVisibility(View.VISIBLE);

					String time = json.optString("time");
					tv_today_time.setText(time);
					// The list only scrolls back to the top when more than three rows came back.
					if (tmpList.size() > 3) {
						// 平滑的滚动到顶部
						bbListView.getRefreshableView().smoothScrollToPosition(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any parse error, such as a missing "data" array, is handled like a server
					// failure: the list is hidden and an error is shown.
					onFailure(statusCode, responseString);
				}
			}

			@Override
			public void onFailure(int statusCode, String responseString) {
				if (pd != null) {
					pd.dismiss();
				}
				ll_date.setVisibility(View.GONE);
				bbListView.setVisibility(View.GONE);
				iv_default.setVisibility(View.VISIBLE);
				dispFailMsg(statusCode, responseString);
				onFinishedRefresh();
				Logger.i(TAG, "loadNewData --------onFailure----------------- " + statusCode);
			}

			@Override
			public void onResponseProgress(int bytesWritten, int totalSize) {
			}
		};
		try {
			JSONObject json = new JSONObject();
			json.put("pageindex", "1");
			json.put("time", date);
			if (getActivity() != null) {
				RrkdHttpTools.L10_requestGetSendInfo(getActivity(), bbHttpClient, json, responseHandler);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void loadMoreData() {
		Address address = new Address();
		if (currentAddress != null) {
			address.setLat(currentAddress.getLat());
			address.setLng(currentAddress.getLng());
		} else {
			address.setLat(0.0);
			address.setLng(0.0);
		}
		if (entity.getCurrentStat() != CURRENT_STAT_FULL) {
			RrkdHttpStringResponse responseHandler = new RrkdHttpStringResponse() {
				@Override
				public void onStart() {
				}

				@Override
				public void onFinish() {
				}

				@Override
				public void onSuccess200(int statusCode, String responseString) {
					Logger.i(TAG, responseString);
					try {

						JSONObject json = new JSONObject(responseString);
						JSONArray jsonArray = json.getJSONArray("data");
						ArrayList<OrderData> tmpList = OrderData.parseJson(jsonArray);
						int pageCount = json.optInt("pagecount");
						int currentPageIndex = json.optInt("pageindex");
						entity.addList(tmpList, pageCount, currentPageIndex);
						adapter.notifyDataSetChanged();
						Message msg = footerRefresher.obtainMessage();
						int currentStat = entity.getCurrentStat();
						msg.what = currentStat;
						footerRefresher.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, String responseString) {
				}

				@Override
				public void onResponseProgress(int bytesWritten, int totalSize) {
				}
			};
			try {
				JSONObject json = new JSONObject();
				int curent = entity.getCurrentPageIndex() + 1;
				json.put("pageindex", String.valueOf(curent));
				RrkdHttpTools.L10_requestGetSendInfo(getActivity(), bbHttpClient, json, responseHandler);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Uploads the recorded file from getRoute()/voiceName together with the location and the clip
	 * length in whole seconds; 59,700 ms is sent as "59". If no location is known, the dereference
	 * throws, and the catch shows the failure message.
	 */
	private void sendCSOrder() {
		RrkdHttpStringResponse responseHandler = new RrkdHttpStringResponse() {
			@Override
			public void onStart() {
				showProgressDialog("正在下单，请稍候....");
			}

			@Override
			public void onFinish() {
				onFinishedRefresh();
				if (pd != null) {
					pd.dismiss();
				}
			}

			@Override
			public void onSuccess200(int statusCode, String responseString) {
				Logger.i(TAG, "--------------------------onSuccess200---");
				try {
					JSONObject json = new JSONObject(responseString);
					String success = json.optString("success");
					// optString returns "" when "success" is missing, so only the exact value
					// "false" counts as a failure.
					if (success.equals("false")) {
						// getString throws if "msg" is absent; the catch below then sends the
						// failure code without text, which shows the generic "发单失败" toast.
						String fail_MSG = json.getString("msg");
						Log.e("CangsongSplashActivity", fail_MSG);
						Message msg = new Message();
						msg.what = POST_VOICE_FAILED_MSG;
						msg.obj = fail_MSG;
						mHandler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(POST_VOICE_SUCCESS);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(POST_VOICE_FAILED_MSG);
				}
			}

			@Override
			public void onFailure(int statusCode, String responseString) {
				if (pd != null) {
					pd.dismiss();
				}
				dispFailMsg(statusCode, responseString);
				rcChat_popup.setVisibility(View.GONE);
			}

			@Override
			public void onResponseProgress(int bytesWritten, int totalSize) {
			}
		};
		try {
			JSONObject json = new JSONObject();
			json.put("lon", String.valueOf(currentAddress.getLng()));
			json.put("lat", String.valueOf(currentAddress.getLat()));
			json.put("voicetime", String.valueOf((int)(duration/1000)));
			File file = new File(getRoute()+"/"+voiceName);
			if(getActivity()!=null){
				RrkdHttpTools.L7_requestSendCSOrder(getActivity(), bbHttpClient, json,file,responseHandler);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(POST_VOICE_FAILED_MSG);
		}
	}

	/**
	 * Asks the server to hasten the order identified by goodsId and reports the result in a toast,
	 * using the server's "msg" when the reply says "false".
	 */
	private void hastenSubmit(String goodsId) {
		RrkdHttpStringResponse responseHandler = new RrkdHttpStringResponse() {
			@Override
			public void onStart() {
				showProgressDialog("正在催单，请稍候....");
			}

			@Override
			public void onFinish() {
				onFinishedRefresh();
				if (pd != null) {
					pd.dismiss();
				}
			}

			@Override
			public void onSuccess200(int statusCode, String responseString) {
				try {
					JSONObject json = new JSONObject(responseString);
					String success = json.optString("success");
					if (success.equals("false")) {
						String msg = json.optString("msg", "催单失败！");
						Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), "催单成功！", Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "催单失败！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, String responseString) {
				if (pd != null) {
					pd.dismiss();
				}
				dispFailMsg(statusCode, responseString);
				onFinishedRefresh();
			}

			@Override
			public void onResponseProgress(int bytesWritten, int totalSize) {
			}
		};
		try {
			JSONObject json = new JSONObject();
			json.put("goodsid", goodsId);
			if(getActivity()!=null){
				RrkdHttpTools.L14_requestCallOrder(getActivity(), bbHttpClient, json, responseHandler);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the server to cancel the order identified by goodsId. On success it reloads page 1 so
	 * the list shows the new state.
	 */
	private void cancelSubmit(String goodsId) {
		RrkdHttpStringResponse responseHandler = new RrkdHttpStringResponse() {
			@Override
			public void onStart() {
				showProgressDialog("正在取消订单，请稍候....");
			}

			@Override
			public void onFinish() {
				onFinishedRefresh();
				if (pd != null) {
					pd.dismiss();
				}
			}

			@Override
			public void onSuccess200(int statusCode, String responseString) {
				try {
					JSONObject json = new JSONObject(responseString);
					String success = json.optString("success");
					if (success.equals("false")) {
						String msg = json.optString("msg", "取消订单失败！");
						Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
					} else {
						loadNewData();
						Toast.makeText(getActivity(), "取消订单成功！", Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "取消订单失败！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, String responseString) {
				if (pd != null) {
					pd.dismiss();
				}
				dispFailMsg(statusCode, responseString);
				onFinishedRefresh();
			}

			@Override
			public void onResponseProgress(int bytesWritten, int totalSize) {
			}
		};
		try {
			JSONObject json = new JSONObject();
			json.put("goodsid", goodsId);
			if(getActivity()!=null){
				RrkdHttpTools.L8_requestSenderRecallGoods(getActivity(), bbHttpClient, json, responseHandler);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showProgressDialog(String message) {
		// A dialog that is already showing is reused as-is, so its message is not replaced by the
		// new one.
		if (pd == null || !pd.isShowing()) {
			pd = new ProgressDialog(getActivity());
			pd.setMessage(message);
			pd.setIndeterminate(true);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.show();
		}
	}

	private String getCurrentDate() {
		Date curDate = new Date(System.currentTimeMillis());
		String dateText = formatter.format (curDate);
		return dateText;
	}

	private String getCurrentDate2() {
		Date curDate = new Date(System.currentTimeMillis());
		String dateText = formatter2.format (curDate);
		return dateText;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_showNav:
			if (!isDetached()) {
				// Assumes the host activity is MainActivity_sliding; the cast throws if it is
				// hosted anywhere else.
				MainActivity_sliding activity = (MainActivity_sliding) getActivity();
				activity.showSecondaryMenu();
			}
			break;
		case R.id.iv_kefu:
			new android.app.AlertDialog.Builder(getActivity()).setTitle("拨打电话").setMessage("是否确认拨打客服电话？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent intent = new Intent();
					intent.setAction("android.intent.action.DIAL");
					intent.setData(Uri.parse("tel:" + "012-34567890"));
					startActivity(intent);
				}
			}).show();
			break;
		}
	}

	private void destroy() {
		getActivity().finish();
	}

	/**
	 * Records into getRoute()/name and schedules the first volume poll after POLL_INTERVAL ms.
	 */
	private void start(String name) {
		System.out.println("获取路径");
		mSensor.start(getRoute(), name);
		System.out.println(getRoute() + "/" + name);
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	/**
	 * The directory is external storage plus "/rrkd", created if absent. Recording and upload both
	 * call this method, so they resolve to the same directory.
	 */
	private String getRoute() {
		File sdDir = Environment.getExternalStorageDirectory();
		String path = sdDir.getPath() + "/rrkd";
		System.out.println("文件路径：" + path);
		// 创建目录
		File filePath = new File(path);
		if (!filePath.exists()) {
			filePath.mkdirs();
			System.out.println("路径创建成功");
		} else {
			System.out.println("路径存在");
		}
		return path;
	}

	/**
	 * Reposts itself every 300 ms until stop() removes it from mHandler.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = mSensor.getAmplitude();
			updateDisplay(amp);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};

	private void updateDisplay(double signalEMA) {
		// The amplitude is truncated to an int. Values 0–3 show small, 4–5 mid, 6–7 big and 8–11
		// biger; anything else, including negatives and values above 11, shows small. For example,
		// 6.9 becomes 6 and shows big.
		switch ((int) signalEMA) {
		case 0:
		case 1:
			volume.setImageResource(R.drawable.small);
			break;
		case 2:
		case 3:
			volume.setImageResource(R.drawable.small);
			break;
		case 4:
		case 5:
			volume.setImageResource(R.drawable.mid);
			break;
		case 6:
		case 7:
			volume.setImageResource(R.drawable.big);
			break;
		case 8:
		case 9:
			volume.setImageResource(R.drawable.biger);
			break;
		case 10:
		case 11:
			volume.setImageResource(R.drawable.biger);
			break;
		default:
			volume.setImageResource(R.drawable.small);
			break;
		}
	}

	
	private long exitTime = 0;

	private void stop() {
		// The poll is removed before the recorder stops, so it cannot read the amplitude of a
		// stopped recorder.
		mHandler.removeCallbacks(mPollTask);
		volume.setImageResource(R.drawable.small);
		mSensor.stop();
		System.out.println("stop success");
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A null or empty "content" extra is replaced with a default notice; the list is
			// reloaded straight away and again when "知道啦" is pressed.
			String content = intent.getStringExtra("content");
			if (content == null || content.equals("")) {
				content = "您有新消息";
			}
			new android.app.AlertDialog.Builder(getActivity()).setTitle("消息").setMessage(content).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).setPositiveButton("知道啦", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					loadNewData();
					dialog.dismiss();
				}
			}).show();
			loadNewData();

		}
	};

	@Override
	public void onDestroy() {
		// Balances the registerReceiver call made in onCreateView.
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// After an upload succeeds, the list is reloaded so the new order appears, and the
			// recording popup is closed.
			case POST_VOICE_SUCCESS:
				loadNewData();
				if (pd != null) {
					pd.dismiss();
				}
				rcChat_popup.setVisibility(View.GONE);
				break;
			case POST_VOICE_FAILED_MSG:
				if (pd != null) {
					pd.dismiss();
				}
				rcChat_popup.setVisibility(View.GONE);
				// Shows the server's message when one was attached; otherwise it shows a generic
				// failure text.
				if(msg.obj!=null&&!msg.obj.toString().equals("")){
					Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(getActivity(), "发单失败", Toast.LENGTH_LONG).show();
				}
				break;
			case TIME_SHORT:
				voice_too_short.setVisibility(View.INVISIBLE);
				rcChat_popup.setVisibility(View.GONE);
				break;
			case SET_VOICE_TIME:
				int time = (Integer) msg.obj;
				System.out.println("time :"+time);
				// Only the final tick acts, and only while timer is still set; if the user has
				// already released the button, timer is null and the tick is ignored.
				if (time == 0 && timer != null) {
					timer.cancel();
					timer = null;
					if(inVoice==true){
						stop();
						inVoice=false;
						endTime = System.currentTimeMillis();
						duration = endTime - startTime;
						if (duration < 1000) {
							voice_rcd_hint_anim_area.setVisibility(View.INVISIBLE);
							voice_too_short.setVisibility(View.VISIBLE);
							tv_short.setText("录音时间短于1秒，无法下单");
							mHandler.sendEmptyMessageDelayed(TIME_SHORT, 2000);	
						} else {
							// The over-60-seconds notice is shown in the popup while the upload
							// runs; the success or failure case hides it afterwards.
							voice_rcd_hint_anim_area.setVisibility(View.INVISIBLE);
							voice_too_short.setVisibility(View.VISIBLE);
							tv_short.setText("您的语音超过60秒，我们将发送您60s以内的语音");
							pd=null;
							sendCSOrder();
						}
					}
				}
				break;
			}
		}
	};

	private void setTime() {
		// A daemon Timer does not keep the process alive. Its ticks run on the timer thread and
		// reach the UI only through mHandler.
		timer = new Timer(true);
		TimerTask tt =new TimerTask() {
			int countTime=60;
			@Override
			public void run() {
				if (countTime > 0) {
					countTime--;
					Message msg=new Message();
					msg.obj=countTime;
					msg.what=SET_VOICE_TIME;
					mHandler.sendMessage(msg);
				}
			}
		};
		// The first tick comes after one second and then one per second: 59, 58, …, 0. The 0 tick
		// arrives about 60 s after the start, and later runs send nothing.
		timer.schedule(tt, 1000,1000);
	}
}
