/*
 * Adds each activity to the StackManager stack when it is created. It removes the activity from
 * that stack, and from the application's activity list, when it is destroyed, so
 * popAllActivityExceptOne only sees live screens.
 */
package com.allevo.songcanapp;

import android.os.Bundle;

import com.allevo.utils.StackManager;

public class BaseActivity extends SimpleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加入Activity栈
		StackManager.getScreenManager().pushActivity(this);
	}

	@Override
	protected void onDestroy() {
		// 移出Activity栈
		StackManager.getScreenManager().popActivity(this);
		RrkdApplication.getApplication().removeActivity(this);
		super.onDestroy();
	}
}
