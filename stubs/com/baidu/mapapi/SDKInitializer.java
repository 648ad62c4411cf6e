/*
 * 百度地图 SDK com.baidu.mapapi.SDKInitializer 的替身：替身不需要初始化，什么都不做。
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
