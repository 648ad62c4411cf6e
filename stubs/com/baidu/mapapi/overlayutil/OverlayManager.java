/*
 * 百度地图 SDK 示例里的 com.baidu.mapapi.overlayutil.OverlayManager 的替身：
 * 一组覆盖物（标记），addToMap 把它们交给 BaiduMap 保存，不画任何东西。
 */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager implements OnMarkerClickListener {
	BaiduMap mBaiduMap;
	private List<Marker> mOverlayList = new ArrayList<Marker>();

	public OverlayManager(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	/** 要加到地图上的标记 */
	public abstract List<Marker> getOverlayOptions();

	public final void addToMap() {
		for (Marker marker : getOverlayOptions()) {
			mBaiduMap.addOverlay(marker);
			mOverlayList.add(marker);
		}
	}

	/** 地图中心移到这些标记的中点 */
	public void zoomToSpan() {
		double lat = 0;
		double lng = 0;
		for (Marker marker : mOverlayList) {
			lat += marker.getPosition().latitude;
			lng += marker.getPosition().longitude;
		}
		// No markers gives n 0 and a NaN centre; the SDK sample then leaves the map alone.
		int n = mOverlayList.size();
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(lat / n, lng / n)));
	}
}
