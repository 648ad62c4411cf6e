/*
 * 百度地图 SDK com.baidu.mapapi.map.Marker 的替身：地图上的一个标记，保存位置和图标。
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker {
	private LatLng mPosition;
	private BitmapDescriptor mIcon;

	/**
	 * Public here; in the SDK, markers come from BaiduMap.addOverlay.
	 */
	public Marker(LatLng position, BitmapDescriptor icon) {
		mPosition = position;
		mIcon = icon;
	}

	public LatLng getPosition() {
		return mPosition;
	}
}
