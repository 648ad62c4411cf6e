/*
 * 百度地图 SDK com.baidu.mapapi.map.BaiduMap 的替身：不画任何东西，只保存交给它的
 * 定位数据、地图状态、标记和监听。
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	boolean mMyLocationEnabled;
	MyLocationData mMyLocationData;
	MapStatus mMapStatus;
	OnMarkerClickListener mMarkerClickListener;
	List<Marker> mMarkers = new ArrayList<Marker>();

	BaiduMap() {
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		mMyLocationData = data;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		mMapStatus = update.mStatus;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	/**
	 * Takes a Marker and returns nothing; the SDK takes OverlayOptions and returns the Overlay.
	 */
	public void addOverlay(Marker marker) {
		mMarkers.add(marker);
	}

	/** 清掉地图上的覆盖物 */
	public void clear() {
		mMarkers.clear();
	}

	public void hideInfoWindow() {
	}
}
