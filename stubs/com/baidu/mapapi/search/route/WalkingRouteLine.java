/*
 * 百度检索 SDK com.baidu.mapapi.search.route.WalkingRouteLine 的替身：一条步行路线。
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

public class WalkingRouteLine extends RouteLine {

	WalkingRouteLine(LatLng from, LatLng to) {
		super(from, to);
	}
}
