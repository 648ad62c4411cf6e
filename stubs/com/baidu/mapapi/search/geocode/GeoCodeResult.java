/*
 * 百度检索 SDK com.baidu.mapapi.search.geocode.GeoCodeResult 的替身：地址对应的坐标。
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
	private LatLng mLocation;
	private String mAddress;

	GeoCodeResult(ERRORNO error, LatLng location, String address) {
		this.error = error;
		mLocation = location;
		mAddress = address;
	}

	public LatLng getLocation() {
		return mLocation;
	}

	public String getAddress() {
		return mAddress;
	}
}
