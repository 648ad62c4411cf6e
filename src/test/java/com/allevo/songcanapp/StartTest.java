/*
 * Robolectric tests of app start through the AppHost rule: launch shows SplashActivity then
 * LoginActivity and leaves the districts in json.txt; a null version name in the version reply
 * still reaches login; after registering, no destroyed activity stays in the application's
 * activities list.
 */
package com.allevo.songcanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.allevo.songcanapp.contact.Contacts;
import com.allevo.stub.Backend;
import com.allevo.utils.FileOperateUtil;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public AppHost host = new AppHost();

	@Test
	public void launcherShowsSplashThenLoginWithDistrictsWritten() throws Exception {
		assertTrue(host.launch() instanceof SplashActivity);
		host.waitFor(LoginActivity.class);
		// Waits until readFile gives non-null, with 10000 as the limit.
		assertTrue(host.idleUntil(() -> FileOperateUtil.readFile(Contacts.filePath, "json.txt") != null, 10000));
		JSONArray circle = new JSONArray(FileOperateUtil.readFile(Contacts.filePath, "json.txt"));
		assertEquals("青羊区", circle.getJSONObject(0).getJSONArray("成都").getString(0));
	}

	@Test
	public void splashGoesOnWhenTheVersionReplyNamesNoVersion() throws Exception {
		// versionName is static, so the finally block restores 1.1.1 for later tests.
		Backend.versionName = null;
		try {
			host.launch();
			host.waitFor(LoginActivity.class);
		} finally {
			Backend.versionName = "1.1.1";
		}
	}

	@Test
	public void theAppKeepsNoScreenThatWasClosed() throws Exception {
		host.register("13800000002");
		// activities is private, hence reflection; a failure names the destroyed activity's class.
		Field f = RrkdApplication.class.getDeclaredField("activities");
		f.setAccessible(true);
		for (Activity a : (List<Activity>) f.get(RrkdApplication.getApplication())) {
			assertFalse(a.getClass().getSimpleName(), a.isDestroyed());
		}
	}
}
