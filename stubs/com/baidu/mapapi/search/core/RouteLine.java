/*
 * 百度检索 SDK com.baidu.mapapi.search.core.RouteLine 的替身：两点间的一条路线，
 * 距离是两点的大圆距离（米）。
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

public class RouteLine {
	private RouteNode mStarting;
	private RouteNode mTerminal;
	private int mDistance;

	protected RouteLine(LatLng from, LatLng to) {
		mStarting = new RouteNode(from);
		mTerminal = new RouteNode(to);
		// Straight-line span, unlike the SDK's distance along the route.
		mDistance = (int) DistanceUtil.getDistance(from, to);
	}

	public RouteNode getStarting() {
		return mStarting;
	}

	public RouteNode getTerminal() {
		return mTerminal;
	}

	public int getDistance() {
		return mDistance;
	}
}
