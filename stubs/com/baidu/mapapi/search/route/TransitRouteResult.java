/*
 * 百度检索 SDK com.baidu.mapapi.search.route.TransitRouteResult 的替身：替身不做公交检索，
 * 只有 OnGetRoutePlanResultListener 的参数要这个类型。
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
