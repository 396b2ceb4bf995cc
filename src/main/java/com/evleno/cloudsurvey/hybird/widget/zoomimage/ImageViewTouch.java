/*
 * Shows an image through a matrix built from two parts: base fits the drawable into the view, and
 * user holds the gestures' zoom and pan. apply() multiplies them into shown. Gestures change only
 * user, fit() recomputes base for a new drawable or size, and every change ends in apply().
 */
package com.evleno.cloudsurvey.hybird.widget.zoomimage;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/** 可缩放的图片: 先居中适应, 双指缩放(1-4 倍), 拖动平移, 双击在 1 倍和 2 倍间切换 */
public class ImageViewTouch extends ImageView {

	private final Matrix base = new Matrix(), user = new Matrix(), shown = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				// The product is clamped to 1-4 and then turned back into a step: at scale 3 with
				// factor 2, 6 clamps to 4 and f = 4/3.
				float f = Math.max(1f, Math.min(4f, scale() * d.getScaleFactor())) / scale();
				user.postScale(f, f, d.getFocusX(), d.getFocusY());
				apply();
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Any zoom above 1 returns to the fitted view; otherwise the image zooms 2x about
				// the tapped point.
				if (scale() > 1f) user.reset(); else user.postScale(2f, 2f, e.getX(), e.getY());
				apply();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// onScroll distances are previous minus current position, so they are negated to
				// move the image with the finger.
				user.postTranslate(-dx, -dy);
				apply();
				return true;
			}
		});
	}

	private float scale() {
		float[] v = new float[9];
		user.getValues(v);
		return v[Matrix.MSCALE_X];
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		user.reset();
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	private void fit() {
		Drawable d = getDrawable();
		base.reset();
		if (d != null && getWidth() > 0 && d.getIntrinsicWidth() > 0) {
			base.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		apply();
	}

	private void apply() {
		shown.set(base);
		shown.postConcat(user);
		setImageMatrix(shown);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Always returns true, so this view keeps receiving the whole gesture stream.
		return true;
	}
}
