/*
 * 百度检索 SDK com.baidu.mapapi.search.route.WalkingRoutePlanOption 的替身：步行路线的起点、终点。
 */
package com.baidu.mapapi.search.route;

public class WalkingRoutePlanOption {
	PlanNode mFrom;
	PlanNode mTo;

	public WalkingRoutePlanOption from(PlanNode from) {
		mFrom = from;
		return this;
	}

	public WalkingRoutePlanOption to(PlanNode to) {
		mTo = to;
		return this;
	}
}
