/*
 * 百度地图 SDK com.baidu.mapapi.map.MapView 的替身：一个普通 View，不画地图，只带着一个 BaiduMap。
 * 布局 distance.xml 里的 bmapView 用 (Context, AttributeSet) 构造。
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
	private BaiduMap mMap = new BaiduMap();

	public MapView(Context context, BaiduMapOptions options) {
		super(context);
		mMap.mMapStatus = options.mMapStatus;
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return mMap;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	/**
	 * Empty here; the SDK's MapView pauses, resumes and frees its map.
	 */
	public void onDestroy() {
	}
}
