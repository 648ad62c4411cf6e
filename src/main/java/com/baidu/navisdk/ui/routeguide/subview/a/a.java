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
public class a {
	
	static b a_3;

	public static void a(ViewGroup srcView, View destView, final int position, float from, float to) {
		// Find the center of the container
		final float centerX = srcView.getWidth() / 2.0f;
		final float centerY = srcView.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final c rotation = new c(from, to, centerX, centerY, 310.0f, true);
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setRepeatMode(Animation.RESTART);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new a_2(position, destView));

		srcView.startAnimation(rotation);
	}
	
	public static void a(b listener) {
		a_3 = listener;
	}
	
	/**
	 * Listens for the end of the first half of the flip, then posts the second half
	 * on the destination view and notifies the flip listener.
	 */
	private static final class a_2 implements Animation.AnimationListener {
		private final int a_3;
		private View b;

		private a_2(int position, View view) {
			this.a_3 = position;
			this.b = view;
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			LogUtil.e("anim", "src onAnimationEnd");
			b.post(new d(a_3, b));

			a.a_3.b();
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}
	
	public interface b {
		public void a();
		public void b();
	}

	/**
	 * Makes the destination view visible and rotates it from 90 degrees to its
	 * final angle.
	 */
	final static class d implements Runnable {
		private final int a;
		private View b;

		public d(int position, View view) {
			this.a = position;
			this.b = view;
		}

		public void run() {
			final float centerX = b.getWidth() / 2.0f;
			final float centerY = b.getHeight() / 2.0f;

			c rotation;

			if (a > -1) {
				b.setVisibility(View.VISIBLE);
				b.requestFocus();

				rotation = new c(90, 180, centerX, centerY, 310.0f, false);
			} else {
				b.setVisibility(View.VISIBLE);

				rotation = new c(90, 0, centerX, centerY, 310.0f, false);
			}

			rotation.setDuration(500);
			rotation.setFillAfter(false);
			rotation.setRepeatMode(Animation.RESTART);
			rotation.setInterpolator(new DecelerateInterpolator());

			rotation.setAnimationListener(new com.baidu.navisdk.ui.routeguide.subview.a.b(this));

			b.startAnimation(rotation);
		}
	}

	private static class c extends Animation {
		private final float a;
		private final float b;
		private final float c;
		private final float d;
		private final float e;
		private final boolean f;
		private Camera g;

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
		public c(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ, boolean reverse) {
			this.a = fromDegrees;
			this.b = toDegrees;
			this.c = centerX;
			this.d = centerY;
			this.e = depthZ;
			this.f = reverse;
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			g = new Camera();
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			final float fromDegrees = this.a;
			float degrees = fromDegrees + (b - fromDegrees) * interpolatedTime;

			final float centerX = this.c;
			final float centerY = this.d;
			final Camera camera = this.g;

			final Matrix matrix = t.getMatrix();

			camera.save();
			if (f) {
				camera.translate(0.0f, 0.0f, e * interpolatedTime);
			} else {
				camera.translate(0.0f, 0.0f, e * (1.0f - interpolatedTime));
			}
			camera.rotateY(degrees);
			camera.getMatrix(matrix);
			camera.restore();

			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);
		}
	}
}
