/*
 * 百度导航 SDK com.baidu.navisdk.util.common.LogUtil 的替身：日志交给 android.util.Log。
 */
package com.baidu.navisdk.util.common;

import android.util.Log;

public class LogUtil {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
