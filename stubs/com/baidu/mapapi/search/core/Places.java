/*
 * 不是百度 SDK 的类：百度的地理编码、路线服务器拿不到，替身们（LocationClient、GeoCoder、
 * RoutePlanSearch）改用这张地点表。表在 classpath 的 /baidu_places.csv
 * （列：name,province,city,district,street,number,lat,lng；第一行是表头）。
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Places {
	private static List<Place> sPlaces;

	public static class Place {
		public String name;
		public String province;
		public String city;
		public String district;
		public String street;
		public String number;
		public LatLng location;

		/** 地址：省市区街道门牌 */
		public String getAddress() {
			return province + city + district + street + number;
		}
	}

	private static List<Place> all() {
		if (sPlaces == null) {
			sPlaces = new ArrayList<Place>();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						Places.class.getResourceAsStream("/baidu_places.csv"), "UTF-8"));
				String line = reader.readLine(); // 表头
				while ((line = reader.readLine()) != null) {
					String[] f = line.split(",");
					Place place = new Place();
					place.name = f[0];
					place.province = f[1];
					place.city = f[2];
					place.district = f[3];
					place.street = f[4];
					place.number = f[5];
					place.location = new LatLng(Double.parseDouble(f[6]), Double.parseDouble(f[7]));
					sPlaces.add(place);
				}
				reader.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return sPlaces;
	}

	/** 离这个点最近的地点 */
	public static Place nearest(LatLng point) {
		Place nearest = null;
		double min = Double.MAX_VALUE;
		for (Place place : all()) {
			double d = DistanceUtil.getDistance(point, place.location);
			if (d < min) {
				min = d;
				nearest = place;
			}
		}
		return nearest;
	}

	/** 这个城市里名称或地址含有 text 的地点 */
	public static List<Place> find(String city, String text) {
		List<Place> found = new ArrayList<Place>();
		for (Place place : all()) {
			if (place.city.equals(city) && (place.name.contains(text) || place.getAddress().contains(text))) {
				found.add(place);
			}
		}
		return found;
	}
}
