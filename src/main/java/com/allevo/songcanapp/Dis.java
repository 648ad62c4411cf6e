/*
 * Shows the device's live position on a map, then measures and routes from it to a destination the
 * user types. A location listener keeps ll, city and street current, and the search button uses
 * them twice. It asks RoutePlanSearch for a walking route, from the current street to the
 * destination in the same city. It also geocodes the destination so the straight-line distance can
 * be shown in kilometres. Background runnables post the entered address to the server and fetch
 * saved addresses for the autocomplete list, handing results back through mHandler. Searching
 * needs a location fix first, because city, street and ll come only from the listener.
 */
package com.allevo.songcanapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.SuggestAddrInfo;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.allevo.songcanapp.contact.Contacts;
import com.allevo.utils.EditTextEnterFilter;
import com.allevo.utils.HttpUtil;
import com.allevo.utils.NetUtils;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Dis extends BaseActivity implements BaiduMap.OnMapClickListener, OnGetRoutePlanResultListener{
	private static final String LTAG = Dis.class.getSimpleName();
	/**
	 * Message codes for mHandler; background threads post these so that their UI work runs on the
	 * main thread.
	 */
	private static final int NO_INTERNET = 0x03;
	private static final int UPDATE_ADDRESS_FAILED = 0x04;
	private static final int UPDATE_ADDRESS_SUCCESS = 0x05;
	private static final int GET_ADDRESS_FAILED = 0x06;
	private static final int GET_ADDRESS_SUCCESS = 0x07;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * Registered in onCreate; each fix it delivers refreshes ll, city, street and the address
	 * label.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	LocationClient mLocClient;
	private ImageView iv_back;
	private TextView tv_KM;
	private TextView tv_danwei;
	/**
	 * Current position from the latest fix; it is null until the first callback arrives, and it is
	 * the start point for the distance calculation.
	 */
	private LatLng ll;
	private LatLng end_location;
	private double distance;
	BitmapDescriptor mCurrentMarker;
	boolean isFirstLoc = true; // 是否首次定位
	private String address;
	/**
	 * Written by getList2 on a worker thread and read by the GET_ADDRESS_SUCCESS case on the main
	 * thread; each map is expected to carry an "address" key.
	 */
	private ArrayList<Map<String, String>> tempList;
	private TextView position2TV;
	/**
	 * Suggested end-point names from an ambiguous route result; the chooser's click handler
	 * indexes into this array by position.
	 */
	private String[] areas;

	Button btredingweiButton;
	RadioGroup.OnCheckedChangeListener btredingweiListener;
	Button btcsjlButton;
	RadioGroup.OnCheckedChangeListener btcsjlListener;
	/**
	 * Stays false in this class, so the route overlay's marker getters return null.
	 */
	boolean useDefaultIcon = false;

	int nodeIndex = -1; // 节点索引,供浏览节点时使用
	RouteLine route = null;
	OverlayManager routeOverlay = null;
	RoutePlanSearch mSearch = null; // 搜索模块
	private AutoCompleteTextView et_destination;
	private String destination;
	private ProgressDialog pd;
	private boolean isRequest = false;
	private GeoCoder mGeo_Search;
	private String city;
	/**
	 * Posted after the user picks a suggested destination, to rerun the route search and the
	 * geocode with that name.
	 */
	private static final int CHECK_DESTINATION_AGAIN = 0x02;
	/**
	 * Created as a field initializer while the activity is constructed on the main thread, so
	 * handleMessage runs on the UI thread and may touch views.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Copies the chosen suggestion into the input first, because SearchButtonProcess and
			// saveHistory read the destination from et_destination, not from the destination
			// field.
			case CHECK_DESTINATION_AGAIN:
				et_destination.setText(destination);
				System.out.println("CHECK_DESTINATION_AGAIN");
				if (destination != null && !destination.equals("")) {
					// Clearing pd forces showProgressDialog to build a new dialog, since it only
					// creates one when pd is null.
					pd = null;
					showProgressDialog();
					saveHistory("history", et_destination);
					SearchButtonProcess();
					mGeo_Search.geocode(new GeoCodeOption().city(city).address(
							destination));
				} else {
					Toast.makeText(Dis.this.getApplicationContext(), "目的地有误",
							Toast.LENGTH_SHORT).show();
				}
				break;

			case NO_INTERNET:
				Toast.makeText(Dis.this.getApplicationContext(), "网络错误，请检查设置",
						Toast.LENGTH_SHORT).show();
				break;
			case GET_ADDRESS_SUCCESS:
				StringBuffer sb = new StringBuffer();
				// Joins the address values with commas and then splits them again, so
				// [{address:"A"},{address:"B"}] becomes "A,B" and then the array {"A","B"}.
				for (int i = 0; i < tempList.size(); i++) {
					String addr = tempList.get(i).get("address");
					if (i == tempList.size() - 1) {
						sb.append(addr);
					} else {
						sb.append(addr + ",");
					}
				}
				String longhistory = sb.toString();
				if (longhistory != null && !longhistory.equals("")) {
					String[] histories = longhistory.split(",");
					initAutoComplete("history", et_destination, histories);
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initializes the map SDK before setContentView inflates the layout's MapView.
		SDKInitializer.initialize(getApplicationContext());
		Intent intent = getIntent();
		if(intent.hasExtra("x")&&intent.hasExtra("y")){
			Bundle b = intent.getExtras();
			LatLng p = new LatLng(b.getDouble("y"), b.getDouble("x"));
			mMapView = new MapView(this, new BaiduMapOptions().mapStatus(new MapStatus.Builder().target(p).build()));
		}else{
			mMapView = new MapView(this, new BaiduMapOptions());
		}
		// Android requires window features to be requested before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.distance);
		btredingweiButton = (Button) findViewById(R.id.bt_redingwei);
		btcsjlButton = (Button) findViewById(R.id.bt_csjl);
		tv_KM = (TextView) findViewById(R.id.tv_KM);
		tv_danwei = (TextView) findViewById(R.id.danwei);
		position2TV = (TextView) findViewById(R.id.tv_position2);
		et_destination = (AutoCompleteTextView) findViewById(R.id.et_destination);

		mMapView = (MapView) findViewById(R.id.bmapView);// 百度地图view
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);// 定位图层
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener); // 注册监听函数
		// 设置定位模式
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Requests a new fix every 10000 ms, so the listener keeps updating ll, city and street
		// while the activity runs.
		option.setScanSpan(10000);
		// Address data must be requested for getCity, getStreet and getAddrStr to be filled in the
		// listener.
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
		OnClickListener backlistener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(backlistener);
		// 重新定位
		OnClickListener btnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				requestLocation();
			}
		};
		btredingweiButton.setOnClickListener(btnClickListener);

		OnClickListener btnClickListener1 = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label is filled from the last fix's address, so an empty label means no
				// location has arrived yet and the search is refused.
				String position2Str = position2TV.getText().toString().trim();
				address = et_destination.getText().toString().trim();
				if (position2Str != null && address != null
						&& !position2Str.equals("") && !address.equals("")) {
					((InputMethodManager) Dis.this
							.getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(
									getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); // hide
					try {
						// Posts the typed address to the server on a worker thread, while the
						// route search and geocode run at the same time through the SDK's own
						// callbacks.
						new Thread(getList).start();
						pd = null;
						showProgressDialog();
						saveHistory("history", et_destination);
						SearchButtonProcess();
						// The geocode result is handled by geo_listener, which sets end_location
						// and the distance labels.
						mGeo_Search.geocode(new GeoCodeOption().city(city)
								.address(address));

					} catch (Exception e) {
					}
				} else {
					Toast.makeText(Dis.this.getApplicationContext(),
							"初始地或目的地不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		};
		btcsjlButton.setOnClickListener(btnClickListener1);
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);
		// Route results go to this activity's onGetWalkingRouteResult, and geocode results go to
		// geo_listener.
		mGeo_Search = GeoCoder.newInstance();
		mGeo_Search.setOnGetGeoCodeResultListener(geo_listener);
		// Loads saved addresses at startup; on success the handler attaches them to the
		// destination field as autocomplete entries.
		new Thread(getList2).start();
		// Installs EditTextEnterFilter with a newline argument on the single-line destination
		// input.
		InputFilter[] filters = { new EditTextEnterFilter(this, "\n") };
		et_destination.setFilters(filters);
	}
	/**
	 * 手动触发一次定位请求
	 */
	public void requestLocation() {
		isRequest = true;
		// A manual request works only after onCreate has started the client; the fix arrives later
		// through MyLocationListenner.
		if (mLocClient != null && mLocClient.isStarted()) {
			Toast.makeText(this, "正在定位,请稍等", Toast.LENGTH_SHORT).show();
			mLocClient.requestLocation();
		} else
			Log.d("log", "locClient is null or not started");
	}
	

	public void SearchButtonProcess() {
		route = null;
		// Removes the previous route overlay and markers before drawing a new result.
		mBaiduMap.clear();
		// 重置浏览节点的路线数据
		PlanNode stNode = PlanNode.withCityNameAndPlaceName(city, street);
		PlanNode enNode = PlanNode.withCityNameAndPlaceName(city,
				et_destination.getText().toString().trim());

		mSearch.walkingSearch(new WalkingRoutePlanOption().from(stNode).to(
				enNode));

	}
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Any location callback dismisses the search progress dialog if one is showing.
			if (pd != null) {
				pd.dismiss();
			}
			// Ignores empty fixes, and also fixes that arrive when there is no map view.
			if (location == null || mMapView == null)
				return;
			ll = new LatLng(location.getLatitude(), location.getLongitude());
			System.out.println("ll :" + ll.toString());
			city = location.getCity();

			street = location.getStreet();
			position2TV.setText(location.getAddrStr());
			// The direction is a fixed 100 degrees, so the location arrow does not follow the real
			// heading.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			// Only the first fix moves the camera; later periodic fixes update the dot without
			// pulling the map away from where the user has panned.
			if (isFirstLoc) {
				isFirstLoc = false;
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
		}
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}
	@Override
	protected void onDestroy() {
		// Stops location updates and the location layer before destroying the map view and both
		// search objects, then calls super last.
		mLocClient.stop();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mSearch.destroy();
		mGeo_Search.destroy();
		super.onDestroy();
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		System.out.println("" + (result == null ? null : result.error));
		if (pd != null) {
			pd.dismiss();
		}
		// An ambiguous address still continues, because its suggestions are offered for the user
		// to choose from; any other error, or no result at all, ends with a toast.
		if (result == null
				|| (result.error != SearchResult.ERRORNO.NO_ERROR && result.error != SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR)) {
			Toast.makeText(this, "抱歉，无法规划路线", Toast.LENGTH_SHORT).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			SuggestAddrInfo info = result.getSuggestAddrInfo();
			// Only the suggested end nodes are shown, since the start is taken from the located
			// street.
			List<PoiInfo> endNode = info.getSuggestEndNode();
			if (endNode != null) {
				List<String> list = new ArrayList<String>();
				for (int i = 0; i < endNode.size(); i++) {
					list.add(endNode.get(i).name);
				}
				if (list != null && list.size() > 0) {
					areas = new String[list.size()];
					areas = list.toArray(areas);
					new AlertDialog.Builder(this)
							.setTitle("选择区域")
							.setItems(areas,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The handler needs the chosen name, so it is stored
											// in destination before CHECK_DESTINATION_AGAIN is
											// sent.
											destination = areas[which];
											dialog.dismiss();
											mHandler.sendEmptyMessage(CHECK_DESTINATION_AGAIN);
										}
									}).show();
				}
			}
		} else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			// 直接显示
			nodeIndex = -1;
			// Only the first of the returned route lines is kept and drawn.
			route = result.getRouteLines().get(0);
			WalkingRouteOverlay overlay = new MyWalkingRouteOverlay(mBaiduMap);
			// The overlay also handles marker taps on the map.
			mBaiduMap.setOnMarkerClickListener(overlay);
			routeOverlay = overlay;
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();
		}
	}

	@Override
	public void onMapClick(LatLng arg0) {
		mBaiduMap.hideInfoWindow();
	}

	@Override
	public boolean onMapPoiClick(MapPoi arg0) {
		return false;
	}

	/**
	 * Supplies the route's start and end marker images; both getters return null unless
	 * useDefaultIcon is set.
	 */
	private class MyWalkingRouteOverlay extends WalkingRouteOverlay {
		public MyWalkingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
			}
			return null;
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
			}
			return null;
		}

	}
	/**
	 * Turns the destination text into coordinates and shows the straight-line distance from ll;
	 * reverse geocode results are not used.
	 */
	OnGetGeoCoderResultListener geo_listener = new OnGetGeoCoderResultListener() {
		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if (result != null
					&& result.error == SearchResult.ERRORNO.NO_ERROR) {

			}
		}
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			if(pd!=null){
				pd.dismiss();
			}
			// A failed lookup only shows a toast, so any distance shown earlier stays on screen.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(Dis.this, "未获取到相应的坐标", Toast.LENGTH_SHORT).show();
			} else {
				end_location = result.getLocation();
				System.out.println("addr :"+result.getAddress()+"end_location = "+end_location);
				if (end_location == null) {
					Toast.makeText(Dis.this, "您输入的地址有误，未获取到坐标",
							Toast.LENGTH_SHORT).show();
				} else {
					// Straight-line distance in metres between the last fix and the geocoded
					// point; the sign check keeps the shown value positive.
					distance = DistanceUtil.getDistance(ll, end_location);
					if(distance<0){
						distance=-distance;
					}
					tv_danwei.setText("KM");
					// DecimalFormat "#.00" drops the leading zero, so 850 m gives ".85" and the
					// "0" prefix turns it into "0.85". A value of 2345.6 m gives "2.35".
					if (distance / 1000 < 1) {
						tv_KM.setText("0"
								+ new DecimalFormat("#.00").format(distance / 1000));
					} else {
						tv_KM.setText(""
								+ new DecimalFormat("#.00").format(distance / 1000));
					}
				}

			}
		}
	};

	private String street = "";
	/**
	 * Keeps recent destinations as one comma-terminated string in the "addr_History" preferences,
	 * with the newest entry first.
	 */
	private void saveHistory(String field, AutoCompleteTextView autoCompleteTextView) {
		String text = autoCompleteTextView.getText().toString();
		SharedPreferences sp = getSharedPreferences("addr_History",
				Context.MODE_PRIVATE);
		String longhistory = sp.getString(field, "");
		// Skips duplicates: with "A,B," stored, saving "A" changes nothing, while saving "C"
		// stores "C,A,B,".
		if (!longhistory.contains(text + ",")) {
			StringBuilder sb = new StringBuilder(longhistory);
			sb.insert(0, text + ",");
			sp.edit().putString("history", sb.toString()).commit();
		}
	}

	private void initAutoComplete(String field, AutoCompleteTextView newsearch,
			String[] histories) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.newstyle, histories);
		// Caps the suggestions at the first 50 entries; for 60 histories, only indices 0 to 49
		// reach the adapter.
		if (histories.length > 50) {
			String[] newHistories = new String[50];
			System.arraycopy(histories, 0, newHistories, 0, 50);
			adapter = new ArrayAdapter<String>(this,R.layout.newstyle, newHistories);
		}
		newsearch.setAdapter(adapter);
		// Opens the suggestion list as soon as the field gains focus, without waiting for typing.
		newsearch.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				AutoCompleteTextView view = (AutoCompleteTextView) v;
				if (hasFocus) {
					view.showDropDown();
				}
			}
		});
	}
	private void showProgressDialog() {
		// Reuses a dialog that already exists; callers clear pd first when they need a new one.
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setMessage("正在查询，请稍后...");
			pd.setIndeterminate(true);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.show();
		}
	}

	void onReceiveLocation() {
	};

	/**
	 * Sends the typed address to the server; it runs off the main thread because sendPost does
	 * network I/O.
	 */
	Runnable getList = new Runnable() {
		@Override
		public void run() {
			try {
				// Without a connection it sends only NO_INTERNET, so the handler can show the
				// toast on the UI thread.
				boolean isInternet = NetUtils.IsHaveInternet(Dis.this);
				if (!isInternet) {
					mHandler.sendEmptyMessage(NO_INTERNET);
					return;
				}
				Map<String, String> map = new HashMap<String, String>();
				map.put("reqName", "addReceiveAddress");
				map.put("pdatype", "2");
				map.put("version", "1.1.1");
				// The address is URL-encoded as UTF-8 before it goes into the form map.
				map.put("address", URLEncoder.encode(address, "utf-8"));
				HttpUtil utils = new HttpUtil();
				String result = utils.sendPost(Contacts.url, map, true, false);
				// A null reply or the literal "failed" counts as a transport failure; anything
				// else is parsed as a JSON object with a "success" field.
				if (result != null && !result.equals("failed")) {
					// 解析数据
					JSONTokener jsonTokener = new JSONTokener(
							result.toString());
					JSONObject jsonObject = (JSONObject) jsonTokener
							.nextValue();
					if (jsonObject.getString("success").equals("false")) {
						String msg = jsonObject.getString("msg");
						Log.e("UpdateMyData", msg);
						mHandler.sendEmptyMessage(UPDATE_ADDRESS_FAILED);
					} else {
						mHandler.sendEmptyMessage(UPDATE_ADDRESS_SUCCESS);
					}
				} else {
					// A toast needs the UI thread, so it is posted with runOnUiThread from this
					// worker thread.
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(Dis.this, "reg failed", Toast.LENGTH_SHORT)
									.show();
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Fetches the saved addresses for the autocomplete list, using the same connectivity check and
	 * request fields as getList.
	 */
	Runnable getList2 = new Runnable() {
		@Override
		public void run() {
			try {
				boolean isInternet = NetUtils.IsHaveInternet(Dis.this);
				if (!isInternet) {
					mHandler.sendEmptyMessage(NO_INTERNET);
					return;
				}
				Map<String, String> map = new HashMap<String, String>();
				map.put("reqName", "getReceiveAddress");
				map.put("pdatype", "2");
				map.put("version", "1.1.1");

				HttpUtil utils = new HttpUtil();
				String result = utils.sendPost(Contacts.url, map, true, false);
				System.out.println("dis result :"+result);
				if (result != null && !result.equals("failed")) {
					// 解析数据
					JSONTokener jsonTokener = new JSONTokener(
							result.toString());
					JSONObject jsonObject = (JSONObject) jsonTokener
							.nextValue();
					if (jsonObject.getString("success").equals("false")) {
						String msg = jsonObject.getString("msg");
						Log.e("UpdateMyData", msg);
						mHandler.sendEmptyMessage(GET_ADDRESS_FAILED);
					} else {
						String date = jsonObject.getString("data");
						Gson gson = new Gson();
						// The "data" string is parsed by Gson into a list of string maps through a
						// TypeToken, because generic types are erased at runtime.
						tempList = gson.fromJson(date,
								new TypeToken<List<Map<String, String>>>() {
								}.getType());
						Message msg = new Message();
						msg.what = GET_ADDRESS_SUCCESS;
						msg.obj = tempList;
						// Only the message code is sent; the handler reads the list from the
						// tempList field.
						mHandler.sendEmptyMessage(GET_ADDRESS_SUCCESS);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
