/*
 * 百度检索 SDK com.baidu.mapapi.search.route.WalkingRouteResult 的替身：步行路线检索的结果。
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class WalkingRouteResult extends SearchResult {
	private List<WalkingRouteLine> mRouteLines;
	private SuggestAddrInfo mSuggestAddrInfo;

	WalkingRouteResult(ERRORNO error, List<WalkingRouteLine> routeLines, SuggestAddrInfo suggestAddrInfo) {
		this.error = error;
		mRouteLines = routeLines;
		mSuggestAddrInfo = suggestAddrInfo;
	}

	public List<WalkingRouteLine> getRouteLines() {
		return mRouteLines;
	}

	public SuggestAddrInfo getSuggestAddrInfo() {
		return mSuggestAddrInfo;
	}
}
