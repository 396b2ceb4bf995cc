/*
 * start stores the corners and a Handler and begins a self-posting loop. Every 150 ms, run
 * advances tick and redraws, and onDraw lights the edge numbered tick modulo the corner count.
 * reset removes pending runs and clears the corners, which ends both the loop and the drawing.
 */
package com.galsarel.ImageDragZoomTest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.View;

import com.evleno.cloudsurvey.hybird.utils.dialog.DensityUtils;

import org.opencv.core.Point;

/**
 * Loading animation while the card is recognized: the outline with one bright edge running
 * around it until reset.
 */
public class FxtLodingView extends View implements Runnable {
	private Point[] points;
	private Handler handler;
	private int tick;
	private final Paint paint = new Paint();

	public FxtLodingView(Context context) {
		super(context);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(DensityUtils.dpToPx(context, 2.5f));
		paint.setAntiAlias(true);
	}

	public void start(Point[] points, Handler handler) {
		this.points = points;
		this.handler = handler;
		tick = 0;
		// Removing any pending run first keeps a second start from running two loops at once.
		handler.removeCallbacks(this);
		handler.post(this);
	}

	public void reset() {
		if (handler != null) handler.removeCallbacks(this);
		points = null;
	}

	@Override
	public void run() {
		if (points == null) return;
		tick++;
		invalidate();
		handler.postDelayed(this, 150);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (points == null) return;
		for (int i = 0; i < points.length; i++) {
			Point a = points[i];
			// The modulo closes the shape by joining the last corner back to the first.
			Point b = points[(i + 1) % points.length];
			// With four corners and tick 5, edge 1 (corner 1 to corner 2) is white and the rest
			// are translucent.
			paint.setColor(i == tick % points.length ? Color.WHITE : Color.argb(0x60, 0xff, 0xff, 0xff));
			canvas.drawLine((float) a.x, (float) a.y, (float) b.x, (float) b.y, paint);
		}
	}
}
