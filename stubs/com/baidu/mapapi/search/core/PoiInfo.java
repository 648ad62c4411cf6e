/*
 * 百度检索 SDK com.baidu.mapapi.search.core.PoiInfo 的替身：一个地点。
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
	public String name;
	public String address;
	public String city;
	public LatLng location;
}
