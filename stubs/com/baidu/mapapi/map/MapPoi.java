/*
 * 百度地图 SDK com.baidu.mapapi.map.MapPoi 的替身：地图上被点的 POI。替身的地图不画 POI，
 * 只有 BaiduMap.OnMapClickListener 的参数要这个类型。
 */
package com.baidu.mapapi.map;

public class MapPoi {
}
