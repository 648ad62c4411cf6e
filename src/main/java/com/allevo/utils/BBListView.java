/*
 * Extends the library's pull-to-refresh list and passes each constructor straight to the parent.
 * The only added method reads the library's private footer loading view by reflection.
 */
package com.allevo.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;

public class BBListView extends PullToRefreshListView {

	public BBListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BBListView(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.AnimationStyle style) {
		super(context, mode, style);
	}

	public BBListView(Context context, PullToRefreshBase.Mode mode) {
		super(context, mode);
	}

	public BBListView(Context context) {
		super(context);
	}

	/** 列表底部的加载视图：PullToRefreshListView 放在 ListView footer 里的 mFooterLoadingView（2.1.1 没有给它 getter） */
	public View getFooterLoadingView() {
		try {
			// The lookup must name PullToRefreshListView.class, because getDeclaredField does not
			// search superclasses and this subclass declares no such field. setAccessible lifts
			// the private check. Any failure is rethrown unchecked, so callers need no try block.
			Field f = PullToRefreshListView.class.getDeclaredField("mFooterLoadingView");
			f.setAccessible(true);
			return (View) f.get(this);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
