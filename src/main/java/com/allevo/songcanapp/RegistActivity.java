/*
 * Loads a JSON file of cities and their districts into Area objects, shows them in two linked
 * spinners, and saves each chosen city and district name to the "config" SharedPreferences.
 * Choosing a city rebuilds the district spinner from that city's list, so the district spinner
 * only offers districts of the current city. The next button needs a non-empty shop name and
 * address, sends both to RegistSecond and stores them in preferences too. The back button and the
 * system back key both open LoginActivity and finish this screen.
 */
package com.allevo.songcanapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.allevo.songcanapp.contact.Contacts;
import com.allevo.utils.FileOperateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 注册页面1
 * 
 */
public class RegistActivity extends BaseActivity implements OnClickListener
{

	private TextView city_name, area_name, textView;
	private Spinner citynameSP,areanameSP;
	private String[] spinner1 = new String[] { "成都", "杭州" };
	private String[] spinner2 = new String[] { "青羊区", "金牛区" };
	private String[] spinner3 = new String[] { "余杭区", "西湖区" };
	private EditText shop_name, address;
	private Button bt_next, bt_back;
	private Context context;
	private Bundle bundle;
	private String shopname;
	private String address2;
	/**
	 * One Area per city key found in the JSON; a position in the city spinner is an index into
	 * this list.
	 */
	ArrayList<Area> list2;//市
	private String cityname;//城市
	private String areaname ;//县区
	/**
	 * Raw parse result: each element maps city names to their district names.
	 */
	private ArrayList<HashMap<String,List<String>>> list;
	Area area = new Area();//县区
	/**
	 * Set to this in onCreate and never cleared here, so it refers to the last created screen.
	 */
	public static RegistActivity instance=null;//静态实例
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 设置无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title request comes first because window features cannot be requested once
		// content has been set.
		setContentView(R.layout.regist);

		instance=this;//把这个界面的实例传给静态的
		shop_name = (EditText) findViewById(R.id.shop_name);
		address = (EditText) findViewById(R.id.address);
		bt_next = (Button) findViewById(R.id.bt_next);
		bt_back = (Button) findViewById(R.id.bt_back);
		areanameSP= (Spinner) findViewById(R.id.area_name);
		citynameSP= (Spinner) findViewById(R.id.city_name);
		bt_back.setOnClickListener(this);
		bt_next.setOnClickListener(this);

		// 获取城市信息
		getCityInfo();

		RrkdApplication.getApplication().addActivity(this);
		/**
		 * 获取address别判断是否为空
		 */
		String addressPost = address.getText().toString().trim();
		if (addressPost != null)
		{
			addressPost = address.getText().toString().trim();
		}

		// list2 was filled by getCityInfo above; given an Area list, MyAdapter shows city names.
		citynameSP.setAdapter(new MyAdapter(list2));
		citynameSP.setOnItemSelectedListener(new OnItemSelectedListener()
		{
//市
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id)
			{
				// With no row view there is nothing to read, so nothing is saved and the district
				// spinner keeps its adapter.
				if (view != null)
				{
					 // The name is read from the rendered row, so the stored text matches exactly
					 // what the user sees.
					 TextView textView = (TextView) view.findViewById(R.id.city_select);  
					 String cityname = textView.getText().toString();
					/**
					 * 获取城市名称，保存到sharedpreferences
					 */
					SharedPreferences preferences = getSharedPreferences("config", 
							Context.MODE_PRIVATE);
					Editor edit = preferences.edit();
					
					edit.putString("cityname", cityname);
					edit.commit();
					
					// Positions line up because the city adapter renders list2 in order; choosing
					// the second city shows list2.get(1)'s districts.
					areanameSP.setAdapter(new MyAdapter(list2.get(position).getList()));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});
//县区
		areanameSP.setOnItemSelectedListener(new OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id)
			{
				if (view == null)
				{
					return;
				}
				 TextView textView = (TextView) view.findViewById(R.id.city_select);  
				 String cityname = textView.getText().toString();
				/**
				 * 获取县区名称，保存到sharedpreferences
				 */
				SharedPreferences preferences = getSharedPreferences("config", 
						Context.MODE_PRIVATE);
				Editor edit = preferences.edit();
				
				// The district goes under "cityname2", the key onClick reads; the local named
				// cityname holds a district name here.
				edit.putString("cityname2", cityname);
				edit.commit();
					

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
				
			}
		});
		getCityInfo();//获取城市信息
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.bt_next:

			/**
			 * 将门店名称和地址传入下一个页面
			 */
			SharedPreferences preferences = getSharedPreferences("config", 
					Context.MODE_PRIVATE);
			shopname = shop_name.getText().toString().trim();
			address2= address.getText().toString().trim();
			String cityname = preferences.getString("cityname", "");
			String cityname2 = preferences.getString("cityname2", "");
			
			// Only shop name and address are checked; after trim a whitespace-only entry counts as
			// empty.
			if (TextUtils.isEmpty(shopname)||TextUtils.isEmpty(address2)
				)
			{
				Toast.makeText(getApplicationContext(), "不能为空", Toast.LENGTH_SHORT).show();
			}
			else
			{
				
				Intent intent = new Intent(this, RegistSecond.class);
				// Index 0 holds the shop name and index 1 the address, under the extra key
				// "regist".
				ArrayList<String> list = new ArrayList<String>();
				list.add(shopname);
				list.add(address2);
				intent.putStringArrayListExtra("regist", list);
				
				startActivity(intent);
				Editor edit = preferences.edit();
				
				edit.putString("shopname", shopname);
				edit.putString("address2", address2);
				edit.commit();
			}
			
			
			break;
		case R.id.bt_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	// 解析json.txt的城市信息
	private void getCityInfo()
	{
		// The text must be a JSON array of objects mapping a city to its districts, e.g.
		// [{"成都":["青羊区","金牛区"]}].
		String readFile = FileOperateUtil.readFile(Contacts.filePath,
				"json.txt");

		Gson gson = new Gson();
		// The anonymous TypeToken subclass keeps the generic type at runtime, so Gson builds
		// HashMaps of string lists.
		list = gson.fromJson(readFile,
				new TypeToken<ArrayList<HashMap<String, List<String>>>>()
				{
				}.getType());

	

		// Rebuilt from scratch on each call, so calling twice does not duplicate cities.
		list2 = new ArrayList<Area>();
		for (int i = 0; i < list.size(); i++)
		{

			HashMap<String, List<String>> hashMap2 = list.get(i);

			// HashMap的遍历
			Set<String> keyset = hashMap2.keySet();
			Iterator<String> iterator2 = keyset.iterator();
			// Each key becomes its own Area, so an object holding two cities yields two entries;
			// HashMap key order is unspecified and may differ from the file.
			while (iterator2.hasNext())
			{

				// 将市的名字和县区名字取出
				String key = iterator2.next();
				List<String> value = hashMap2.get(key);

				// 将市的名字放入list2
				Area area = new Area();
				area.setAreaname(key);
				area.setList(value);

				list2.add(area);

				System.out.println("key =" + key + "\r\n" + "value ="
						+ value);

			}

		}

	}

	/**
	 * 系统返回按钮
	 */
	@Override
	public void onBackPressed()
	{
		// Back always goes to LoginActivity rather than the previous screen; finish removes this
		// screen from the stack.
		Intent intent2=new Intent(RegistActivity.this,LoginActivity.class);
		startActivity(intent2);
		 this.finish();//结束当前界面
	}

	// 适配器
	class MyAdapter extends BaseAdapter
	{
		private ArrayList<Area> list = null;
		private List<String> list2 = null;
//获取市
		public MyAdapter(ArrayList<Area> list)
		{
			super();
			this.list = list;
		}

		//获取县区
		public MyAdapter(List<String> list2)
		{
			super();
			this.list2 = list2;
		}
		
		// 需要数据的长度
		@Override
		public int getCount()
		{
			// The count comes from whichever list was given, so a city adapter counts Areas and a
			// district adapter counts names.
			return list != null ? list.size() : list2.size();
		}

		@Override
		public Object getItem(int arg0)
		{
			// Selection handling uses only the position and the row text, not the item or its id.
			return null;
		}

		@Override
		public long getItemId(int arg0)
		{
			return 0;
		}

		// 重写getView方法
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			//得到view 对象
			convertView = LayoutInflater.from(getApplicationContext()).
					inflate(R.layout.city_select, null);
			// A fresh city_select row is inflated on every call and convertView is not reused;
			// both modes write into the same TextView id that the listeners read back.
			if (convertView != null)
			{
				TextView textView = (TextView) convertView.findViewById(R.id.city_select);
				
				if (list != null)
				{
				 textView.setText(list.get(position).getAreaname());
				}
				else
				{
					textView.setText(list2.get(position));
				}
				
			}
			return convertView;
		}

	}

	// 改造list
	class Area
	{
		/**
		 * Holds a city name together with its district names.
		 */
		String areaname;
		List<String> List;

		public String getAreaname()
		{
			return areaname;
		}

		public void setAreaname(String areaname)
		{
			this.areaname = areaname;
		}

		public List<String> getList()
		{
			return List;
		}

		public void setList(List<String> value)
		{
			this.List = value;
		}

	}

}
