/*
 * 百度检索 SDK com.baidu.mapapi.search.route.SuggestAddrInfo 的替身：终点有歧义时建议的地点。
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class SuggestAddrInfo {
	private List<PoiInfo> mSuggestEndNode;

	SuggestAddrInfo(List<PoiInfo> suggestEndNode) {
		mSuggestEndNode = suggestEndNode;
	}

	public List<PoiInfo> getSuggestEndNode() {
		return mSuggestEndNode;
	}
}
