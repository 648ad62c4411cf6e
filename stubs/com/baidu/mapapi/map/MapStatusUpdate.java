/*
 * 百度地图 SDK com.baidu.mapapi.map.MapStatusUpdate 的替身：要变成的地图状态。
 */
package com.baidu.mapapi.map;

public class MapStatusUpdate {
	MapStatus mStatus;

	MapStatusUpdate(MapStatus status) {
		mStatus = status;
	}
}
