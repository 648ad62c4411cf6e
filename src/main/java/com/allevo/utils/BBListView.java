package com.allevo.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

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

	public View getFooterLoadingView() {
		return getFooterLayout();
	}
}
