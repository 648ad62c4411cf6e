/*
 * 百度地图 SDK com.baidu.mapapi.map.BitmapDescriptorFactory 的替身。
 */
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

	/**
	 * Loads no image here, unlike the SDK.
	 */
	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(resId);
	}
}
