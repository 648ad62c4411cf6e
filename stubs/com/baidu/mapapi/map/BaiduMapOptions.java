/*
 * 百度地图 SDK com.baidu.mapapi.map.BaiduMapOptions 的替身：保存初始的地图状态。
 */
package com.baidu.mapapi.map;

/**
 * Only mapStatus here, of the SDK's many options.
 */
public class BaiduMapOptions {
	MapStatus mMapStatus;

	public BaiduMapOptions mapStatus(MapStatus status) {
		mMapStatus = status;
		return this;
	}
}
