/*
 * 百度检索 SDK com.baidu.mapapi.search.route.PlanNode 的替身：路线的一端（城市 + 地名）。
 */
package com.baidu.mapapi.search.route;

public class PlanNode {
	String mCity;
	String mName;

	private PlanNode(String city, String name) {
		mCity = city;
		mName = name;
	}

	public static PlanNode withCityNameAndPlaceName(String city, String name) {
		return new PlanNode(city, name);
	}
}
