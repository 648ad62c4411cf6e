/*
 * Keeps one process-wide LocationClient running on a five-minute scan span and remembers the
 * latest fix that passes isLocationGood, while separately tracking an Address that callers hand in
 * through updateAddress. Each supplied address is copied into oldAddress, wrapped as
 * currentAddress and written field by field to default SharedPreferences, so getCurrentAddress can
 * fall back to that cache before any fix has arrived. getInstance must be called first to build
 * the client and register the listener. start then applies the options and begins scanning, and
 * stop halts it so a later start can run again.
 */
package com.allevo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.allevo.model.Address;
import com.allevo.songcanapp.Logger;

public class RrkdLocationManager {

	/**
	 * Created lazily by the synchronized getInstance; only the first Context passed is used to
	 * build the client and preferences, and later ones are ignored.
	 */
	private static RrkdLocationManager instance;

	private LocationClient client;
	public static final String TAG = "RrkdLocationManager";
	private MyLocationListenner listenner = new MyLocationListenner();
	/**
	 * Guards start against starting the client twice; stop clears it, so a start after stop
	 * reapplies the options and starts again.
	 */
	public static boolean isStart = false;
	/**
	 * Overwritten only by fixes that pass isLocationGood, so a rejected fix leaves the previous
	 * one in place; it stays null until the first accepted fix, which is what sends
	 * getCurrentAddress down the cache path.
	 */
	private BDLocation lastLocation;
	private static int count;
	private LocationRequestCallback requestCallback;

	/**
	 * Double.MIN_VALUE is the smallest positive double, not the most negative one; isLocationGood
	 * rejects a fix whose latitude equals exactly this value.
	 */
	private static double BAIDU_INVALIDATE_VALUE = Double.MIN_VALUE;

	private Address currentAddress = null; // 记录当前的地址
	private Address oldAddress = null; // 记录已经获得的地址
	/**
	 * 5 * 60 * 1000 = 300000 milliseconds, handed to setScanSpan.
	 */
	private int SPAN_INTERVAL = 5 * 60 * 1000; // 定位间隔

	/**
	 * Keys under which saveLastLocationCache stores the last address; LAST_CITY also serves as the
	 * presence check in getCacheAddress.
	 */
	private String LAST_LATITUDE = "last_latitude";
	private String LAST_LONGITUDE = "last_longitude";
	private String LAST_PROVINCE = "last_province";
	private String LAST_CITY = "last_city";
	private String LAST_DISTRICT = "last_district";
	private String LAST_ADDRSTR = "last_addrstr";

	private SharedPreferences preferences;

	private void saveCache(String key, String value) {
		// commit writes synchronously and blocks until done, and saveLastLocationCache makes six
		// such writes for each address.
		preferences.edit().putString(key, value).commit();
	}

	private String readCacheString(String key, String defVal) {
		return preferences.getString(key, defVal);
	}

	private RrkdLocationManager(Context applicationContext) {
		client = new LocationClient(applicationContext);
		client.registerLocationListener(listenner);
		preferences = PreferenceManager
				.getDefaultSharedPreferences(applicationContext);
	}

	/**
	 * Called only from start, right before client.start, so the options are in place before the
	 * first scan.
	 */
	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式高精度
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(SPAN_INTERVAL); // 设置每隔5分钟定位一次

		client.setLocOption(option);
	}

	public void start() {
		Logger.i(TAG,
				"--------RrkdLocationManager start==============================");
		if (!isStart && client != null) {
			setLocationOption();
			client.start();
			isStart = true;
		}
	}

	/** 手动停止定位 */
	public void stop() {
		isStart = false;
		Logger.i(TAG,
				"--------RrkdLocationManager stop==============================");
		// Any Throwable from client.stop is printed and swallowed, so stop never throws, and
		// isStart is already false even if stopping fails.
		try {
			if (client != null) {
				client.stop();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static synchronized RrkdLocationManager getInstance(Context context) {
		if (instance == null) {
			instance = new RrkdLocationManager(context);

		}
		return instance;

	}

	public class MyLocationListenner implements BDLocationListener {

		public MyLocationListenner() {
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			Logger.i(TAG,
					"--------RrkdLocationManager BDLocation==============================");
			if (isLocationGood(location)) {

				Logger.i(TAG, count++ + "BD========times , "
						+ location.getLatitude() + "lat ---- lon "
						+ location.getLongitude());
				// No callback is fired here; callers only see the new fix by polling
				// getLastLocation or getCurrentAddress.
				lastLocation = location;

			}
		}

		public void onReceivePoi(BDLocation location) {
			if (isLocationGood(location)) {
				lastLocation = location;
			}
		}
	}

	/**
	 * The address, name, city, county and province must be non-null, because each new String(...)
	 * dereferences them; the incoming address, not the copy, is what gets persisted.
	 */
	private void setOldAddress(Address address) {

		oldAddress = new Address();
		oldAddress.setAddress(new String(address.getAddress()));
		oldAddress.setLat(address.getLat());
		oldAddress.setLng(address.getLng());
		oldAddress.setName(new String(address.getName()));
		oldAddress.setAddressid(address.getAddressid());

		oldAddress.setCity(new String(address.getCity()));
		oldAddress.setCounty(new String(address.getCounty()));
		oldAddress.setProvince(new String(address.getProvince()));

		saveLastLocationCache(address);
	}

	// 保存定位位置的缓存。

	private void saveLastLocationCache(Address address) {
		// Doubles are stored as text by string concatenation, for example 31.23 becomes "31.23",
		// and getCacheAddress parses them back.
		saveCache(LAST_LATITUDE, address.getLat() + "");
		saveCache(LAST_LONGITUDE, address.getLng() + "");
		saveCache(LAST_PROVINCE, address.getProvince());
		saveCache(LAST_CITY, address.getCity());
		saveCache(LAST_DISTRICT, address.getCounty());
		saveCache(LAST_ADDRSTR, address.getAddress());
	}

	/** 更新地址。 */
	public void updateAddress(Address address) {
		// A null argument reapplies the cached address, which rewrites the same values to
		// preferences; with no cached city the call changes nothing.
		if (address == null) {
			address = getCacheAddress();
			if (address == null) { // 还没有缓存的地址
				return;
			}
		}
		setOldAddress(address);
		currentAddress = new Address(address);
	}

	private Address getCacheAddress() {
		Address address = null;
		// A missing or empty city means there is no cache, and null is returned even if
		// coordinates were stored; coordinates default to "0.0", so a city with no stored
		// coordinates yields 0.0, 0.0.
		String city = readCacheString(LAST_CITY, "");
		if (!TextUtils.isEmpty(city)) {
			address = new Address();
			address.setAddress(readCacheString(LAST_ADDRSTR, ""));
			address.setProvince(readCacheString(LAST_PROVINCE, ""));
			address.setCity(readCacheString(LAST_CITY, ""));
			address.setCounty(readCacheString(LAST_DISTRICT, ""));
			address.setLat(Double.parseDouble(readCacheString(LAST_LATITUDE,
					"0.0")));
			address.setLng(Double.parseDouble(readCacheString(LAST_LONGITUDE,
					"0.0")));
		}
		return address;
	}

	/**
	 * 获取当前的地址：如果还没有定位结果就会用最新的缓存地址。
	 * 
	 * @return 当前的地址。
	 */
	public Address getCurrentAddress() {
		Address result = null;
		// The cache is read only while no fix has been accepted. After that, currentAddress is
		// returned only when its coordinates exactly equal the latest fix, for example a fix at
		// 31.23, 121.47 against an address stored at 31.23, 121.47. Any difference, or no address
		// yet, returns null, which signals that a fresh address is needed.
		if (lastLocation != null) {
			if (currentAddress != null) {
				if (lastLocation.getLatitude() == currentAddress.getLat()
						&& lastLocation.getLongitude() == currentAddress
								.getLng()) {
					result = currentAddress;
					Log.i(TAG, "***** 返回当前地址 *****");
				} else {
					Log.i(TAG, "***** 需要重新定位 *****");
				}
			} else {
				Log.i(TAG, "***** 需要重新定位 *****");
			}
		} else {
			Log.i(TAG, "***** 读取缓存地址 *****");
			result = getCacheAddress();
		}

		return result;
	}

	private void logLocation(String flag, BDLocation poiLocation) {

		StringBuffer sb = new StringBuffer(256);
		if (poiLocation == null) {
			sb.append("location is null");
		} else {
			StringBuffer sb1 = new StringBuffer(256);
			sb1.append("-onReceivePoi::::---Poi time : ");
			sb1.append(poiLocation.getTime());
			sb1.append("\nerror code : ");
			sb1.append(poiLocation.getLocType());
			sb1.append("\nlatitude : ");
			sb1.append(poiLocation.getLatitude());
			sb1.append("\nlontitude : ");
			sb1.append(poiLocation.getLongitude());
			sb1.append("\nradius : ");
			sb1.append(poiLocation.getRadius());
			if (poiLocation.getLocType() == 161) {
				sb1.append("\naddr : ");
				sb1.append(poiLocation.getAddrStr());
			}
		}
	}

	/**
	 * 根据定位的参数判断当前的定位数据是否有效
	 */
	public boolean isLocationGood(BDLocation location) {
		// A fix is accepted only when it is non-null, its latitude is not the sentinel, and
		// getLocType is one of the five listed codes; every other code returns false.
		boolean result = false;
		if (location != null) {
			double latitude = location.getLatitude();
			if (latitude != BAIDU_INVALIDATE_VALUE) {
				int locType = location.getLocType();
				switch (locType) {
				case 61:
				case 65:
				case 66:
				case 68:
				case 161:
					result = true;
					break;
				default:
					result = false;
					break;
				}
			}
		}
		return result;
	}

	public BDLocation getLastLocation() {
		return lastLocation;
	}

	public interface LocationRequestCallback {
		/**
		 * 请求定位的结果
		 * 
		 * @param bdLocation
		 *            定位结果
		 */
		public void onLocatResult(BDLocation bdLocation);
	}

}
