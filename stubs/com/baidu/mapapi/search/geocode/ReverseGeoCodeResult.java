/*
 * 百度检索 SDK com.baidu.mapapi.search.geocode.ReverseGeoCodeResult 的替身：坐标对应的地址。
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
	private AddressComponent mAddressDetail;

	ReverseGeoCodeResult(ERRORNO error, AddressComponent addressDetail) {
		this.error = error;
		mAddressDetail = addressDetail;
	}

	public AddressComponent getAddressDetail() {
		return mAddressDetail;
	}

	/** 地址的各部分 */
	public static class AddressComponent {
		public String province;
		public String city;
		public String district;
		public String street;
		public String streetNumber;
	}
}
