/*
 * Activity base with a side menu fragment placed in menu_frame, which the subclass's layout must
 * contain. showSecondaryMenu creates the menu on its first call and after that switches it between
 * shown and hidden.
 */
package com.allevo.songcanapp;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

/**
 * 带侧边菜单的Activity，菜单显示在activity_main_sliding的menu_frame中
 */
public class BaseSlidingActivity extends FragmentActivity {

	private int mTitleRes;
	private NavigationListFragment mMenuFragment;

	/**
	 * The system creates activities through a no-argument constructor, so a subclass needs one
	 * that calls this with its title resource.
	 */
	public BaseSlidingActivity(int titleRes) {
		mTitleRes = titleRes;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(mTitleRes);
	}

	/** 显示侧边菜单，已显示时隐藏 */
	public void showSecondaryMenu() {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (mMenuFragment == null) {
			mMenuFragment = new NavigationListFragment();
			transaction.add(R.id.menu_frame, mMenuFragment);
		} else if (mMenuFragment.isHidden()) {
			transaction.show(mMenuFragment);
		} else {
			transaction.hide(mMenuFragment);
		}
		transaction.commit();
	}
}
