/*
 * 百度检索 SDK com.baidu.mapapi.search.geocode.ReverseGeoCodeOption 的替身：要反查地址的点。
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {
	LatLng mLocation;

	public ReverseGeoCodeOption location(LatLng location) {
		mLocation = location;
		return this;
	}
}
