/*
 * Implements Scheduler on an Android Handler, so posted runnables run on that Handler's thread,
 * either at once or after a delay in milliseconds. removeCallbacks drops any pending posts of that
 * exact runnable.
 */
package com.allevo.utils;

import android.os.Handler;

public class HandlerScheduler implements Scheduler {

	private final Handler mHandler;

	public HandlerScheduler(Handler handler) {
		mHandler = handler;
	}

	public void post(Runnable runner) {
		mHandler.post(runner);
	}

	public void post(Runnable runner, long delay) {
		mHandler.postDelayed(runner, delay);
	}

	public void removeCallbacks(Runnable runner) {
		mHandler.removeCallbacks(runner);
	}
}
