/*
 * Lazily created singleton that tracks open activities in a stack, so code can close every screen
 * except those of one class.
 */
package com.allevo.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Activity栈管理
 */
public class StackManager {

	private static StackManager instance;
	private Stack<Activity> activityStack = new Stack<Activity>();

	private StackManager() {
	}

	public static synchronized StackManager getScreenManager() {
		if (instance == null) {
			instance = new StackManager();
		}
		return instance;
	}

	/** 把Activity压入栈 */
	public void pushActivity(Activity activity) {
		activityStack.push(activity);
	}

	/** 把Activity移出栈 */
	public void popActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/** 结束栈中所有不属于cls的Activity，cls为null时全部结束 */
	public void popAllActivityExceptOne(Class<?> cls) {
		// Loops over a copy, because removing from activityStack while iterating it would throw
		// ConcurrentModificationException. The match is on the exact class, so subclasses of cls
		// are finished too.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (!activity.getClass().equals(cls)) {
				activityStack.remove(activity);
				activity.finish();
			}
		}
	}
}
