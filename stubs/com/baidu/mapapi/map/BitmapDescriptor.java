/*
 * 百度地图 SDK com.baidu.mapapi.map.BitmapDescriptor 的替身：标记的图标，只记着图片资源 id。
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	int mResId;

	BitmapDescriptor(int resId) {
		mResId = resId;
	}
}
