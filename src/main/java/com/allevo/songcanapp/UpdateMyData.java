/*
 * Shows an edit screen for a business's profile: a name, an address, and a city and district
 * picked from two linked spinners. On create it loads city-to-district data from a local JSON
 * file, then a background thread fetches the current profile from the server. That thread posts
 * the result to a main-thread Handler, which fills the fields and preselects the matching city and
 * district. Choosing a city rebuilds the district spinner, and the choices are written to the
 * "config" preferences. The confirm button checks the text fields and starts a second thread that
 * posts the changes, whose outcome also returns to the Handler as a message code.
 */
package com.allevo.songcanapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.allevo.songcanapp.contact.Contacts;
import com.allevo.utils.FileOperateUtil;
import com.allevo.utils.HttpUtil;
import com.allevo.utils.NetUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.json.JSONTokener;

public class UpdateMyData extends BaseActivity implements View.OnClickListener {
	private String shopname4;
	private String address3;
	private String cityname3;
	private String areaname3;
	private EditText shop_name4;
	private Button btsure5;
	private EditText et_address3; // 地址，只能手动输入
	private Spinner city2; // 市
	private Spinner area2; // 地区
	private TextView textView;
	private List<String> list8 = new ArrayList<String>();
	private List<String> list9 = new ArrayList<String>();
	private String areaname_temp;
	private String city_temp;
	/**
	 * One Area per city key in the JSON file, built by getCityInfo and read by the city adapter
	 * and both spinner listeners.
	 */
	ArrayList<Area> list2;// 城市数据
	Area area = new Area();
	/**
	 * City and district from the server, set on the getData thread before GET_DATA_SUCCESS is
	 * sent, so the handler sees them when it runs.
	 */
	String first_name = "";
	String first_dir = "";
	/**
	 * Reused index: first the matched city position, then the district position inside the city
	 * listener; stays -1 if no city matches.
	 */
	int k = -1;
	private int selectPositionCity;// 选择的城市名字数组的位置
	private int selectPositionArea;// 选择的区域名字数组的位置
	private static final int UPDATE_MYDATA_SUCCESS = 1;// 更改用户资料成功
	private static final int UPDATE_MYDATA_FAILED = 2;// 更改用户资料失败
	private static final int GET_DATA_SUCCESS = 3;// 获取资料成功
	private static final int GET_DATA_FAILED = 4;// 获取资料失败
	private static final int GET_DATA_FAILED_MSG = 5;// 获取资料失败消息
	private static final int UPDATE_FAILED_MSG = 6;// 更改资料失败消息
	/**
	 * Shares the value 6 with UPDATE_FAILED_MSG, so a NO_INTERNET message is handled by that case
	 * and shows the network-error toast.
	 */
	private static final int NO_INTERNET = 6;// 没有网络
	private ProgressDialog pd;// 查询资料进度条
	private SharedPreferences sp;
	protected JSONObject myJsonObject;
	private Context context;
	SharedPreferences preferences;
	private ImageView iv_back;
	/**
	 * Parsed file content: each element maps city names to their district lists.
	 */
	private ArrayList<HashMap<String, List<String>>> list;// 读取文件中的城市数据
	private Handler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mydata);
		sp = this.getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
		shop_name4 = (EditText) findViewById(R.id.shop_name4);
		et_address3 = (EditText) findViewById(R.id.et_address3);
		city2 = (Spinner) findViewById(R.id.city_name2);
		area2 = (Spinner) findViewById(R.id.area_name2);
		btsure5 = (Button) findViewById(R.id.bt_sure2);
		btsure5.setOnClickListener(this);
		getCityInfo();
		preferences = getSharedPreferences("config", MODE_PRIVATE);
		// Must be assigned before getData starts, because that thread sends every result through
		// mHandler.
		mHandler = new MyHandler();

		// 从服务器获得自己的信息显示在上面并获得城市和地址
		new Thread(getData).start();

		// Handler messages run on the main thread only after onCreate returns, so any dismiss in
		// the handler comes after this show.
		showProgressDialog("正在查询，请稍后...");

		if (et_address3.getText().toString().trim() != null) {
			String address3 = et_address3.getText().toString().trim();
		}

		// 返回键
		View.OnClickListener backlistener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				UpdateMyData.this.finish();

			}
		};
		iv_back = (ImageView) this.findViewById(R.id.iv_back);
		iv_back.setOnClickListener(backlistener);
		
	}

	/**
	 * Creates and shows a dialog only while pd is null; the handler dismisses pd but never clears
	 * it, so later calls show nothing.
	 */
	private void showProgressDialog(String str) {
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setMessage(str);
			pd.setIndeterminate(true);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.show();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_sure2:
			// Saves the current spinner choices, then reads the city back from "cityname" and the
			// district from "cityname2", the key the district listener writes.
			SharedPreferences preferences = getSharedPreferences("config", MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("cityname", cityname3);
			editor.putInt("citynameposition", selectPositionCity);
			editor.putString("areaname", areaname3);
			editor.putInt("areanameposition", selectPositionArea);
			editor.commit();

			shopname4 = shop_name4.getText().toString().trim();
			address3 = et_address3.getText().toString().trim();
			cityname3 = preferences.getString("cityname", "");
			areaname3 = preferences.getString("cityname2", "");

			List<String> list = new ArrayList<String>();
			// An empty name or address only shows a toast and sends nothing; city and district are
			// not checked.
			if (TextUtils.isEmpty(shopname4) || TextUtils.isEmpty(address3)) {
				Toast.makeText(getApplicationContext(), "不能为空", Toast.LENGTH_SHORT).show();
				break;
			} else {
				list.add(shopname4);
				list.add(address3);
				list.add(cityname3);
				list.add(areaname3);
				// The submit thread reads shopname4, address3, cityname3 and areaname3, so they
				// are assigned before it starts.
				new Thread(submit).start();
			}
			break;

		default:
			break;
		}
	}

	/*
	 * 从服务器获取资料
	 */
	Runnable getData = new Runnable() {

		@Override
		public void run() {
			// Sends "getBusinessDetail"; a null or "failed" reply gives GET_DATA_FAILED, success
			// "false" gives GET_DATA_FAILED_MSG with the server text, and any parse error, such as
			// a missing key, lands in the catch as GET_DATA_FAILED.
			try {
				boolean isInternet = NetUtils.IsHaveInternet(UpdateMyData.this);
				if (isInternet == false) {
					// This branch does not return, so the request below is still attempted after
					// NO_INTERNET is posted.
					mHandler.sendEmptyMessage(NO_INTERNET);
				}
				Map<String, String> map = new HashMap<String, String>();
				map.put("reqName", "getBusinessDetail");
				map.put("pdatype", "2");
				map.put("version", "1.1.1");
				HttpUtil http = new HttpUtil();
				String result = http.sendPost(Contacts.url, map, true, false);
				if (result == null || result.equals("failed")) {
					mHandler.sendEmptyMessage(GET_DATA_FAILED);
				} else {

					System.out.println("11111111" + result);
					JSONTokener jsonTokener = new JSONTokener(result.toString());
					JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
					if (jsonObject.getString("success").equals("false")) {

						String fail_msg = jsonObject.getString("msg");
						Log.e("RegistSecond", fail_msg);
						Message msg = new Message();
						msg.what = GET_DATA_FAILED_MSG;
						msg.obj = fail_msg;
						mHandler.sendMessage(msg);

					} else {
						// The handler reads index 0 as the name, 2 as the city, 3 as the district
						// and 4 as the address; index 1, the province, is not used there.
						String[] tempStrings = new String[5];
						tempStrings[0] = jsonObject.getString("businessname");
						tempStrings[1] = jsonObject.getString("province");
						tempStrings[2] = jsonObject.getString("city");
						tempStrings[3] = jsonObject.getString("district");
						tempStrings[4] = jsonObject.getString("address");

						first_name = tempStrings[2];
						first_dir = tempStrings[3];
						Message msg = new Message();
						msg.what = GET_DATA_SUCCESS;
						msg.obj = tempStrings;
						mHandler.sendMessage(msg);
					}

				}

			} catch (Exception e) {
				Log.e("CansongSplashActivity", "解析json错误：" + e.getMessage());
				mHandler.sendEmptyMessage(GET_DATA_FAILED);
			}
		}

	};

	// 修改信息所用的
	Runnable submit = new Runnable() {

		@Override
		public void run() {

			try {
				// Unlike getData, this returns right after posting NO_INTERNET.
				boolean isInternet = NetUtils.IsHaveInternet(UpdateMyData.this);
				if (isInternet == false) {
					mHandler.sendEmptyMessage(NO_INTERNET);
					return;
				}
				// The business id comes from the "userInfo" preferences, or "" if the key is
				// absent.
				String bid = sp.getString("BID", "");
				Map<String, String> map = new HashMap<String, String>();
				map.put("reqName", "modifyAccount");
				map.put("bid", bid);

				// Each value is URL-encoded as UTF-8; a null value makes encode throw, which the
				// catch turns into UPDATE_MYDATA_FAILED.
				map.put("bname", URLEncoder.encode(shopname4, "utf-8"));
				map.put("city", URLEncoder.encode(cityname3, "utf-8"));
				map.put("district", URLEncoder.encode(areaname3, "utf-8"));
				map.put("address", URLEncoder.encode(address3, "utf-8"));

				map.put("pdatype", "2");
				map.put("version", "1.1.1");

				HttpUtil utils = new HttpUtil();
				String result = utils.sendPost(Contacts.url, map, true, false);
				if (result == null || result.equals("failed")) {
					// Toast 只能在主线程显示
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(UpdateMyData.this, "reg failed", Toast.LENGTH_SHORT).show();
						}
					});
				} else {

					JSONTokener jsonTokener = new JSONTokener(result.toString());
					JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
					if (jsonObject.getString("success").equals("false")) {

						String msg = jsonObject.getString("msg");
						Log.e("UpdateMyData", msg);
						mHandler.sendEmptyMessage(UPDATE_MYDATA_FAILED);

					} else {

						mHandler.sendEmptyMessage(UPDATE_MYDATA_SUCCESS);

					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(UPDATE_MYDATA_FAILED);
			}
		}
	};

	/**
	 * 读取分析城市数据
	 */
	private void getCityInfo() {
		// Reads json.txt from Contacts.filePath as a list of maps and flattens it, e.g.
		// [{"A":["x","y"]},{"B":["z"]}] becomes Area(A,[x,y]) then Area(B,[z]); it runs in
		// onCreate before the profile thread, whose handler uses list2.
		String json = FileOperateUtil.readFile(Contacts.filePath, "json.txt");

		Gson gson = new Gson();
		list = gson.fromJson(json, new TypeToken<ArrayList<HashMap<String, List<String>>>>() {
		}.getType());

		list2 = new ArrayList<Area>();
		for (int i = 0; i < list.size(); i++) {

			HashMap<String, List<String>> map = list.get(i);

			Set<String> keyset = map.keySet();

			Iterator<String> it = keyset.iterator();

			// Each key of a map becomes its own Area; several keys in one map come out in HashMap
			// iteration order.
			while (it.hasNext()) {
				String key = it.next();

				List<String> value = map.get(key);
				Area area = new Area();
				area.setAreaname(key);
				area.setList(value);
				list2.add(area);
				System.out.println("key =" + key + "\r\n" + "value =" + value);
			}
		}

	}

	/**
	 * One city name with the list of its districts.
	 */
	class Area {
		String areaname;
		List<String> List;

		public String getAreaname() {
			return areaname;
		}

		public void setAreaname(String areaname) {
			this.areaname = areaname;
		}

		public List<String> getList() {
			return List;
		}

		public void setList(List<String> value) {
			this.List = value;
		}

	}

	/**
	 * Serves either Area objects, showing city names, or plain strings, showing districts; the
	 * unused constructor field stays null, and getCount uses list whenever it is set.
	 */
	class MyAdapter extends BaseAdapter {
		private ArrayList<Area> list = null;
		private List<String> list2 = null;

		public MyAdapter(ArrayList<Area> list) {
			this.list = list;
		}

		public MyAdapter(List<String> list2) {
			this.list2 = list2;
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : list2.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {

			// Inflates a new row on every call; both listeners read the row's cityMydata_select
			// TextView, so rows must come from this layout.
			View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.citymydata_select, null);
			if (view != null) {
				TextView textView = (TextView) view.findViewById(R.id.cityMydata_select);
				if (list != null && list.size() > position) {
					textView.setText(list.get(position).getAreaname()); // 显示值
				} else if (list2.size() > position) {
					textView.setText(list2.get(position));
				}
			}
			return view;
		}
	}

	class MyHandler extends Handler {
		private ArrayAdapter<String> adapter;
		private ArrayAdapter<String> adapter2;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_MYDATA_SUCCESS:
				Toast.makeText(getApplicationContext(), "亲,您的资料修改成功", Toast.LENGTH_SHORT).show();
				// After a successful update the new name is saved under "BNAME" in "userInfo" and
				// the screen closes.
				SharedPreferences.Editor e = sp.edit();
				e.putString("BNAME", UpdateMyData.this.shopname4);
				e.commit();

				UpdateMyData.this.finish();
				break;
			case UPDATE_MYDATA_FAILED:
				Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();
				break;
			// Both failure codes dismiss the dialog and show the same toast; the server text in
			// msg.obj is not displayed.
			case GET_DATA_FAILED:
			case GET_DATA_FAILED_MSG:
				if (null != pd) {
					pd.dismiss();
				}
				Toast.makeText(getApplicationContext(), "获取失败", Toast.LENGTH_SHORT).show();
				break;
			case UPDATE_FAILED_MSG:
				Toast.makeText(getApplicationContext(), "网络错误，请检查设置", Toast.LENGTH_SHORT).show();
				break;
			case GET_DATA_SUCCESS:

				if (null != pd) {
					pd.dismiss();
				}

				// The city spinner gets data only after the profile arrives, so both spinners stay
				// empty until then.
				city2.setAdapter(new MyAdapter(list2));

				// Takes the first city whose name equals the server city, e.g. a match at index 3
				// gives k = 3.
				for (int i = 0; i < list2.size(); i++) {
					String ccc = list2.get(i).getAreaname();
					System.out.println(first_name + "   list1 : " + ccc);
					if (ccc.equals(first_name)) {
						k = i;
						break;
					}
				}
				System.out.println("k1 = " + k);
				city2.setSelection(k);
				// 监听
				city2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View view, int position, long arg3) {
						textView = (TextView) view.findViewById(R.id.cityMydata_select);
						cityname3 = textView.getText().toString();
						selectPositionCity = position;
						boolean getT = false;
						// The outer loop runs once, with i equal to position; if districts are [x,
						// y, z] and first_dir is "y", k becomes 1, otherwise it stays 0.
						k = 0;// 只在所选城市的区里找原来的区，没有就选第一个
						for (int i = position; i == position && !getT; i++) {

							for (int j = 0; j < list2.get(i).getList().size(); j++) {
								String aaa = list2.get(i).getList().get(j);
								System.out.println(first_dir + "   list2 : " + aaa);
								if (aaa.equals(first_dir)) {
									k = j;
									getT = true;
									break;
								}
							}
						}
						System.out.println("k2 = " + k);
						// A new adapter on each city change makes the district spinner fire its
						// own selection, which updates areaname3.
						area2.setAdapter(new MyAdapter(list2.get(position).getList()));
						area2.setSelection(k);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}

				});
				// 选取区的监听
				area2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View view, int arg2, long arg3) {
						textView = (TextView) view.findViewById(R.id.cityMydata_select);
						areaname3 = textView.getText().toString();
						selectPositionArea = arg2;

						SharedPreferences preferences = getSharedPreferences("config", MODE_PRIVATE);
						SharedPreferences.Editor editor = preferences.edit();
						// Stored under "cityname2", the key onClick reads back as the district to
						// submit.
						editor.putString("cityname2", areaname3);
						editor.commit();
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

				// The server's name and address fill the text fields, which the user can then
				// edit.
				String[] tempStrings = (String[]) msg.obj;
				shop_name4.setText(tempStrings[0]);
				et_address3.setText(tempStrings[4]);

				list8.add(tempStrings[2]);
				list9.add(tempStrings[3]);

				adapter = new ArrayAdapter<String>(UpdateMyData.this, android.R.layout.simple_spinner_item, list8);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				adapter2 = new ArrayAdapter<String>(UpdateMyData.this, android.R.layout.simple_spinner_item, list9);
				adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				break;
			}
			super.handleMessage(msg);
		}

	}
}
