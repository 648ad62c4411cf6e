/*
 * 百度地图 SDK com.baidu.mapapi.map.MapStatus 的替身：地图状态，只有中心点。
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {
	public final LatLng target;

	MapStatus(LatLng target) {
		this.target = target;
	}

	public static class Builder {
		private LatLng mTarget;

		public Builder target(LatLng target) {
			mTarget = target;
			return this;
		}

		public MapStatus build() {
			return new MapStatus(mTarget);
		}
	}
}
