/*
 * 百度检索 SDK com.baidu.mapapi.search.core.RouteNode 的替身：路线的起点或终点。
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class RouteNode {
	private LatLng mLocation;

	RouteNode(LatLng location) {
		mLocation = location;
	}

	public LatLng getLocation() {
		return mLocation;
	}
}
