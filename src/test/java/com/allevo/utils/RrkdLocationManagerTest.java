/*
 * Robolectric tests of RrkdLocationManager, taken from the running application: which BDLocation
 * fixes count as good, that its listener keeps only good fixes as the last location, and how the
 * current address follows the cached address until a fix moves away from it.
 */
package com.allevo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.allevo.model.Address;
import com.allevo.songcanapp.AppHost;
import com.allevo.songcanapp.RrkdApplication;
import com.baidu.location.BDLocation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RrkdLocationManagerTest {
	@Rule
	public AppHost host = new AppHost();

	/**
	 * BDLocation's fields are package-private in com.baidu.location, so this subclass overrides
	 * the getters to give any type and position.
	 */
	private static BDLocation fix(int type, double lat, double lng) {
		return new BDLocation() {
			@Override
			public int getLocType() {
				return type;
			}

			@Override
			public double getLatitude() {
				return lat;
			}

			@Override
			public double getLongitude() {
				return lng;
			}
		};
	}

	@Test
	public void goodLocationsAreTheSdksFixTypesWithALatitude() {
		RrkdLocationManager m = RrkdApplication.getApplication().getRrkdLocationManager();
		for (int type : new int[] { 61, 65, 66, 68, 161 }) {
			assertTrue(m.isLocationGood(fix(type, 30.29, 120.21)));
		}
		for (int type : new int[] { 62, 63, 67, 162, 167 }) {
			assertFalse(m.isLocationGood(fix(type, 30.29, 120.21)));
		}
		// A good type with Double.MIN_VALUE as latitude still fails.
		assertFalse(m.isLocationGood(fix(61, Double.MIN_VALUE, 120.21)));
		assertFalse(m.isLocationGood(null));
		// the listener keeps only good ones
		RrkdLocationManager.MyLocationListenner l = m.new MyLocationListenner();
		l.onReceiveLocation(fix(167, 30.29, 120.21));
		assertNull(m.getLastLocation());
		BDLocation good = fix(161, 30.29, 120.21);
		l.onReceivePoi(good);
		l.onReceiveLocation(fix(62, 30.30, 120.22));
		// The type-62 fix did not replace the good one from onReceivePoi, and assertSame checks it
		// is that very object.
		assertSame(good, m.getLastLocation());
	}

	@Test
	public void currentAddressIsTheCacheUntilLocatedThenOnlyTheAddressOfThatFix() {
		RrkdLocationManager m = RrkdApplication.getApplication().getRrkdLocationManager();
		assertNull(m.getCurrentAddress()); // not located, nothing cached
		m.updateAddress(null); // nothing cached to update from: nothing changes
		assertNull(m.getCurrentAddress());
		Address a = new Address();
		a.setAddress("天城路1号");
		a.setProvince("浙江省");
		a.setCity("杭州市");
		a.setCounty("上城区");
		a.setLat(30.2906);
		a.setLng(120.2127);
		m.updateAddress(a);
		// no fix yet (as at a start): the cached address
		assertEquals(a.toString(), m.getCurrentAddress().toString());
		RrkdLocationManager.MyLocationListenner l = m.new MyLocationListenner();
		l.onReceiveLocation(fix(61, 30.2906, 120.2127));
		// A fix at the cached coordinates keeps the cached address; addresses are compared by
		// toString, not identity.
		assertEquals(a.toString(), m.getCurrentAddress().toString());
		// moved: the address must be looked up again
		l.onReceiveLocation(fix(61, 30.2590, 120.1510));
		assertNull(m.getCurrentAddress());
	}
}
