/*
 * Plain mutable address record with text fields for the address line, name, id, province, city and
 * county, plus latitude and longitude. The text fields start as empty strings and the coordinates
 * as 0.0, so a fresh Address returns no null until a setter stores one.
 */
package com.allevo.model;

/**
 * 地址
 */
public class Address {

	private String address = "";
	private String name = "";
	private String addressid = "";
	private String province = "";
	private String city = "";
	private String county = "";
	private double lat;
	private double lng;

	public Address() {
	}

	/**
	 * Copies all eight fields. Strings are immutable, so a later setter call on either object
	 * leaves the other unchanged.
	 */
	public Address(Address other) {
		this.address = other.address;
		this.name = other.name;
		this.addressid = other.addressid;
		this.province = other.province;
		this.city = other.city;
		this.county = other.county;
		this.lat = other.lat;
		this.lng = other.lng;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddressid() {
		return addressid;
	}

	public void setAddressid(String addressid) {
		this.addressid = addressid;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	/**
	 * Lists every field on one line; an unset location shows as lat=0.0, lng=0.0.
	 */
	@Override
	public String toString() {
		return "Address [address=" + address + ", name=" + name + ", addressid=" + addressid + ", province="
				+ province + ", city=" + city + ", county=" + county + ", lat=" + lat + ", lng=" + lng + "]";
	}
}
