/*
 * 百度地图 SDK 示例里的 com.baidu.mapapi.overlayutil.WalkingRouteOverlay 的替身：
 * 一条步行路线的起点、终点标记。
 */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.search.route.WalkingRouteLine;

import java.util.ArrayList;
import java.util.List;

public class WalkingRouteOverlay extends OverlayManager {
	private WalkingRouteLine mRouteLine;

	public WalkingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(WalkingRouteLine line) {
		mRouteLine = line;
	}

	@Override
	public List<Marker> getOverlayOptions() {
		List<Marker> markers = new ArrayList<Marker>();
		// Null icons stay null here; the SDK sample falls back to its bundled start and terminal
		// icons.
		markers.add(new Marker(mRouteLine.getStarting().getLocation(), getStartMarker()));
		markers.add(new Marker(mRouteLine.getTerminal().getLocation(), getTerminalMarker()));
		return markers;
	}

	/** 起点图标，子类可以换 */
	public BitmapDescriptor getStartMarker() {
		return null;
	}

	/** 终点图标，子类可以换 */
	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}
}
