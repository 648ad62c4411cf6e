/*
 * 百度检索 SDK com.baidu.mapapi.search.geocode.GeoCodeOption 的替身：城市和地址。
 */
package com.baidu.mapapi.search.geocode;

public class GeoCodeOption {
	String mCity;
	String mAddress;

	public GeoCodeOption city(String city) {
		mCity = city;
		return this;
	}

	public GeoCodeOption address(String address) {
		mAddress = address;
		return this;
	}
}
