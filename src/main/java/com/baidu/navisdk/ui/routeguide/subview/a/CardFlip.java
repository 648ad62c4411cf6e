package com.baidu.navisdk.ui.routeguide.subview.a;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import com.baidu.navisdk.util.common.LogUtil;

/**
 * 卡片翻转动画
 */
public class CardFlip {
	
	/**
	 * Static and shared by every flip. It must be set before flip starts, because both halves call
	 * it without a check.
	 */
	static FlipListener sFlipListener;

	/**
	 * The first half turns srcView from "from" to "to" in 500 ms. When it ends, destView turns
	 * from 90 degrees: to 180 if position > -1, otherwise to 0.
	 */
	public static void flip(ViewGroup srcView, View destView, final int position, float from, float to) {
		// Find the center of the container
		final float centerX = srcView.getWidth() / 2.0f;
		final float centerY = srcView.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Rotate3dAnimation rotation = new Rotate3dAnimation(from, to, centerX, centerY, 310.0f, true);
		rotation.setDuration(500);
		// Keeps srcView at its end angle after the half ends.
		rotation.setFillAfter(true);
		rotation.setRepeatMode(Animation.RESTART);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new FirstHalfListener(position, destView));

		srcView.startAnimation(rotation);
	}
	
	public static void setFlipListener(FlipListener listener) {
		sFlipListener = listener;
	}
	
	/**
	 * Listens for the end of the first half of the flip, then posts the second half
	 * on the destination view and notifies the flip listener.
	 */
	private static final class FirstHalfListener implements Animation.AnimationListener {
		private final int mPosition;
		private View mView;

		private FirstHalfListener(int position, View view) {
			this.mPosition = position;
			this.mView = view;
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			LogUtil.e("anim", "src onAnimationEnd");
			// Posted, so the second half starts after this callback returns and measures
			// destView's own size.
			mView.post(new SecondHalf(mPosition, mView));

			// Runs right after posting, before the second half has started.
			sFlipListener.onFirstHalfEnd();
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}
	
	public interface FlipListener {
		public void onFlipEnd();
		public void onFirstHalfEnd();
	}

	/**
	 * Makes the destination view visible and rotates it from 90 degrees to its
	 * final angle.
	 */
	final static class SecondHalf implements Runnable {
		private final int mPosition;
		private View mView;

		public SecondHalf(int position, View view) {
			this.mPosition = position;
			this.mView = view;
		}

		public void run() {
			// The centre comes from destView, whose size may differ from srcView's.
			final float centerX = mView.getWidth() / 2.0f;
			final float centerY = mView.getHeight() / 2.0f;

			Rotate3dAnimation rotation;

			// A position above -1 ends at 180 degrees; -1 or less ends at 0.
			if (mPosition > -1) {
				mView.setVisibility(View.VISIBLE);
				mView.requestFocus();

				rotation = new Rotate3dAnimation(90, 180, centerX, centerY, 310.0f, false);
			} else {
				mView.setVisibility(View.VISIBLE);

				rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
			}

			rotation.setDuration(500);
			// When this half ends, the view drops the transform and is drawn as laid out.
			rotation.setFillAfter(false);
			rotation.setRepeatMode(Animation.RESTART);
			rotation.setInterpolator(new DecelerateInterpolator());

			rotation.setAnimationListener(new SecondHalfListener(this));

			mView.startAnimation(rotation);
		}
	}

	private static class Rotate3dAnimation extends Animation {
		private final float mFromDegrees;
		private final float mToDegrees;
		private final float mCenterX;
		private final float mCenterY;
		private final float mDepthZ;
		private final boolean mReverse;
		private Camera mCamera;

		/**
		 * Creates a new 3D rotation on the Y axis. The rotation is defined by
		 * its start angle and its end angle. Both angles are in degrees. The
		 * rotation is performed around a center point on the 2D space, definied
		 * by a pair of X and Y coordinates, called centerX and centerY. When the
		 * animation starts, a translation on the Z axis (depth) is performed.
		 * The length of the translation can be specified, as well as whether the
		 * translation should be reversed in time.
		 * 
		 * @param fromDegrees
		 *            the start angle of the 3D rotation
		 * @param toDegrees
		 *            the end angle of the 3D rotation
		 * @param centerX
		 *            the X center of the 3D rotation
		 * @param centerY
		 *            the Y center of the 3D rotation
		 * @param reverse
		 *            true if the translation should be reversed, false otherwise
		 */
		public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ, boolean reverse) {
			this.mFromDegrees = fromDegrees;
			this.mToDegrees = toDegrees;
			this.mCenterX = centerX;
			this.mCenterY = centerY;
			this.mDepthZ = depthZ;
			this.mReverse = reverse;
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			// A new Camera on each initialize, so a reused animation does not keep an old camera.
			mCamera = new Camera();
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			final float fromDegrees = this.mFromDegrees;
			// Linear in interpolatedTime. For 90 to 180 at t = 0.5 this gives 135 degrees.
			float degrees = fromDegrees + (mToDegrees - fromDegrees) * interpolatedTime;

			final float centerX = this.mCenterX;
			final float centerY = this.mCenterY;
			final Camera camera = this.mCamera;

			final Matrix matrix = t.getMatrix();

			// save and restore keep the translate and rotate from adding up across frames on the
			// same Camera.
			camera.save();
			if (mReverse) {
				// With reverse, depth grows from 0 to mDepthZ; otherwise it shrinks from mDepthZ
				// to 0. So the first half moves away and the second comes back. With 310, both
				// give 155 at t = 0.5.
				camera.translate(0.0f, 0.0f, mDepthZ * interpolatedTime);
			} else {
				camera.translate(0.0f, 0.0f, mDepthZ * (1.0f - interpolatedTime));
			}
			camera.rotateY(degrees);
			camera.getMatrix(matrix);
			camera.restore();

			// Shifts the pivot so the turn happens about (centerX, centerY) and not the top-left
			// corner.
			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);
		}
	}
}
