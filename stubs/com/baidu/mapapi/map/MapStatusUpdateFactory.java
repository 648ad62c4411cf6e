/*
 * 百度地图 SDK com.baidu.mapapi.map.MapStatusUpdateFactory 的替身。
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {

	/** 地图中心移到这个点 */
	public static MapStatusUpdate newLatLng(LatLng latLng) {
		return new MapStatusUpdate(new MapStatus.Builder().target(latLng).build());
	}
}
