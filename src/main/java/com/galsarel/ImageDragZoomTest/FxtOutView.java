/*
 * Draws the stored points as an open red polyline. On a 25 ms self-posting loop it shortens the
 * line by step points per tick until none are left.
 */
package com.galsarel.ImageDragZoomTest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.View;

import com.evleno.cloudsurvey.hybird.utils.dialog.DensityUtils;

import java.util.List;

import org.opencv.core.Point;

/**
 * Cancel animation: winds the outline drawn so far back to its start in about a second, then
 * reports onDone.
 */
public class FxtOutView extends View implements Runnable {
	private List points;
	private Handler handler;
	private DoneListener listener;
	private int shown, step;
	private final Paint paint = new Paint();

	public FxtOutView(Context context) {
		super(context);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(DensityUtils.dpToPx(context, 2.5f));
		paint.setColor(Color.rgb(0xff, 0x50, 0x50));
		paint.setAntiAlias(true);
	}

	public void setListener(DoneListener listener) {
		this.listener = listener;
	}

	public void start(List points, Handler handler) {
		this.points = points;
		this.handler = handler;
		shown = points.size();
		// This targets about 40 ticks of 25 ms: 200 points give step 5 and one second. Under 80
		// points step is 1, so 30 points take 30 ticks.
		step = Math.max(1, shown / 40);
		handler.post(this);
	}

	@Override
	public void run() {
		// A hidden view stops the loop without calling onDone.
		if (getVisibility() != VISIBLE) return;
		shown -= step;
		if (shown <= 0) {
			listener.onDone();
			return;
		}
		invalidate();
		handler.postDelayed(this, 25);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Segment i joins points i-1 and i, so a count of shown draws shown-1 lines.
		for (int i = 1; points != null && i < shown && i < points.size(); i++) {
			Point a = (Point) points.get(i - 1);
			Point b = (Point) points.get(i);
			canvas.drawLine((float) a.x, (float) a.y, (float) b.x, (float) b.y, paint);
		}
	}
}
