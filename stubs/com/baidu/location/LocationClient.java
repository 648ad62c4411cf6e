/*
 * 百度定位 SDK com.baidu.location.LocationClient 的替身：定位就是设备自己的定位。
 * 取 android.location.LocationManager 的最后已知位置（先 GPS，再网络），作为 GPS 定位结果
 * （loc type 61）的 BDLocation 交给监听；城市、街道、地址取自地点表里最近的地点（Places）。
 * 回调在主线程；scanSpan >= 1000 时按这个间隔重复定位，和 SDK 一样。
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
	private Context mContext;
	private List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption;
	private boolean mStarted;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Runnable mLocate = new Runnable() {
		@Override
		public void run() {
			report();
			if (mOption.scanSpan >= 1000) {
				mHandler.postDelayed(this, mOption.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		mContext = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		mStarted = true;
		requestLocation();
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mLocate);
	}

	public boolean isStarted() {
		return mStarted;
	}

	/**
	 * Posts a report even before start; the SDK does not locate until its client is started.
	 */
	public void requestLocation() {
		mHandler.removeCallbacks(mLocate);
		mHandler.post(mLocate);
	}

	private void report() {
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (fix == null) {
			fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		// No listener is called here without a device fix, while the SDK still delivers a failure
		// loc type.
		if (fix == null) {
			return; // 还没有位置
		}
		BDLocation location = new BDLocation();
		location.locType = 61;
		location.latitude = fix.getLatitude();
		location.longitude = fix.getLongitude();
		location.radius = fix.getAccuracy();
		location.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(fix.getTime()));
		Places.Place place = Places.nearest(new LatLng(location.latitude, location.longitude));
		location.city = place.city;
		location.street = place.street;
		location.addrStr = place.getAddress();
		for (BDLocationListener listener : mListeners) {
			listener.onReceiveLocation(location);
		}
	}
}
