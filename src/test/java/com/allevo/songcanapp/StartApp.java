package com.allevo.songcanapp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's start: runs the app from its launcher activity in Robolectric, with the backend stand-in, until the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	/**
	 * The splash screen hands over to the login screen only later, so launching alone is not
	 * enough.
	 */
	@Rule
	public AppHost host = new AppHost();

	@Test
	public void start() throws Exception {
		host.launch();
		host.waitFor(LoginActivity.class);
		host.idle(500);
	}
}
