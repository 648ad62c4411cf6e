/*
 * 百度检索 SDK com.baidu.mapapi.search.geocode.GeoCoder 的替身：百度的地理编码服务器拿不到，
 * 改查地点表（Places）。反查给最近的地点；地址查坐标给该城市里名称或地址含有这段文字的
 * 第一个地点，一个都没有就是 RESULT_NOT_FOUND。结果在主线程回调，和 SDK 一样。
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;

import java.util.List;

public class GeoCoder {
	private OnGetGeoCoderResultListener mListener;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	public void geocode(GeoCodeOption option) {
		List<Places.Place> found = Places.find(option.mCity, option.mAddress);
		final GeoCodeResult result;
		if (found.isEmpty()) {
			result = new GeoCodeResult(ERRORNO.RESULT_NOT_FOUND, null, null);
		} else {
			result = new GeoCodeResult(ERRORNO.NO_ERROR, found.get(0).location, found.get(0).getAddress());
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onGetGeoCodeResult(result);
			}
		});
	}

	public void reverseGeoCode(ReverseGeoCodeOption option) {
		Places.Place place = Places.nearest(option.mLocation);
		ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
		detail.province = place.province;
		detail.city = place.city;
		detail.district = place.district;
		detail.street = place.street;
		detail.streetNumber = place.number;
		// The error is always NO_ERROR, however far off the nearest table entry lies, whereas the
		// SDK's reverse geocoding can report errors such as RESULT_NOT_FOUND.
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(ERRORNO.NO_ERROR, detail);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onGetReverseGeoCodeResult(result);
			}
		});
	}

	public void destroy() {
	}
}
