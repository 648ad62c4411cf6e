/*
 * Animation listener whose only action, when the animation ends, is to call onFlipEnd on the
 * static CardFlip.sFlipListener, which must be set by then.
 */
package com.baidu.navisdk.ui.routeguide.subview.a;

import android.view.animation.Animation;

/**
 * 卡片翻转的后半段：动画结束时通知翻转监听者翻转已完成
 */
class SecondHalfListener implements Animation.AnimationListener {

	SecondHalfListener(CardFlip.SecondHalf runner) {
	}

	public void onAnimationStart(Animation animation) {
	}

	public void onAnimationEnd(Animation animation) {
		CardFlip.sFlipListener.onFlipEnd();
	}

	public void onAnimationRepeat(Animation animation) {
	}
}
