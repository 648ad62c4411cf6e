/*
 * 百度定位 SDK com.baidu.location.BDLocation 的替身：一次定位结果，由 LocationClient 填写。
 */
package com.baidu.location;

/**
 * Only LocationClient fills these; the SDK also has public setters.
 */
public class BDLocation {
	int locType;
	double latitude;
	double longitude;
	float radius;
	String time;
	String city;
	String street;
	String addrStr;

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public String getTime() {
		return time;
	}

	public String getCity() {
		return city;
	}

	public String getStreet() {
		return street;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
