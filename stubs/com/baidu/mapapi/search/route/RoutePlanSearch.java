/*
 * 百度检索 SDK com.baidu.mapapi.search.route.RoutePlanSearch 的替身：百度的路线服务器拿不到，
 * 两端都像 GeoCoder 一样查地点表（Places）：有一端查不到是 RESULT_NOT_FOUND；终点查到几个是
 * AMBIGUOUS_ROURE_ADDR，把它们作为建议的终点；否则 NO_ERROR，一条起点（查到几个取第一个）
 * 到终点的步行路线。结果在主线程回调，和 SDK 一样。
 */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;

import java.util.ArrayList;
import java.util.List;

public class RoutePlanSearch {
	private OnGetRoutePlanResultListener mListener;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		mListener = listener;
	}

	public void walkingSearch(WalkingRoutePlanOption option) {
		List<Places.Place> from = Places.find(option.mFrom.mCity, option.mFrom.mName);
		List<Places.Place> to = Places.find(option.mTo.mCity, option.mTo.mName);
		final WalkingRouteResult result;
		if (from.isEmpty() || to.isEmpty()) {
			result = new WalkingRouteResult(ERRORNO.RESULT_NOT_FOUND, null, null);
		} else if (to.size() > 1) {
			List<PoiInfo> endNodes = new ArrayList<PoiInfo>();
			for (Places.Place place : to) {
				PoiInfo poi = new PoiInfo();
				poi.name = place.name;
				poi.address = place.getAddress();
				poi.city = place.city;
				poi.location = place.location;
				endNodes.add(poi);
			}
			// Suggests end points only; the SDK can also suggest start points.
			result = new WalkingRouteResult(ERRORNO.AMBIGUOUS_ROURE_ADDR, null, new SuggestAddrInfo(endNodes));
		} else {
			List<WalkingRouteLine> lines = new ArrayList<WalkingRouteLine>();
			lines.add(new WalkingRouteLine(from.get(0).location, to.get(0).location));
			result = new WalkingRouteResult(ERRORNO.NO_ERROR, lines, null);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onGetWalkingRouteResult(result);
			}
		});
	}

	public void destroy() {
	}
}
