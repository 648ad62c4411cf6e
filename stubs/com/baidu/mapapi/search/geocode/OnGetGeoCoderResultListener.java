/*
 * 百度检索 SDK com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener 的替身。
 */
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {

	void onGetGeoCodeResult(GeoCodeResult result);

	void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
