/*
 * 百度定位 SDK com.baidu.location.BDLocationListener 的替身：定位结果的监听。
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
