/*
 * Animates a white outline traced around a closed polygon, drawn one step further each frame, and
 * keeps a pixel-spaced copy of the outline to report what part remains. start splits every edge
 * into stepCount points (startPoints) and into one point per pixel of length (trailPoints). onDraw
 * draws the segments up to currentIndex and, while not stopped, posts a CountdownTicker after
 * delayMs. reset stops the loop and empties both lists.
 */
package com.galsarel.ImageDragZoomTest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.evleno.cloudsurvey.hybird.utils.dialog.DensityUtils;
import com.galsarel.util.PerspectiveUtils;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Point;

public class FxtCountdownView extends View {

	private Context context;

	Point[] points;
	Handler handler;

	public FxtCountdownView(Context context) {
		super(context);
		this.context = context;
		initPaint();
	}
	public FxtCountdownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initPaint();
	}
	public FxtCountdownView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initPaint();
	}

	/**
	 * Setting stopped makes the next onDraw return before posting another tick.
	 */
	public void reset() {
		stopped = true;
		trailPoints.clear();
		startPoints.clear();
		currentIndex = 0;
		points = null;
	}

	List startPoints = new ArrayList();
	List trailPoints = new ArrayList();
	int stepCount = 10;
	int delayMs = 25;
	int currentIndex = 0;
	private Paint paint;
	public boolean stopped = false;
	StepListener listener;

	private void initPaint() {
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(DensityUtils.dpToPx(context, 2.5f));
		paint.setColor(Color.argb(0xff, 0xff, 0xff, 0xff));
		paint.setAntiAlias(true);
	}

	public void setListener(StepListener listener) {
		this.listener = listener;
	}

	/**
	 * Appends to both lists without clearing them, so reset must run before a new start. Edge i
	 * runs from points[i] to the next point, and the last back to points[0].
	 */
	public void start(Point[] points, Handler handler){
		stopped = false;
		this.handler = handler;
		this.points = points;

		for(int i=0; i< points.length; i++){
			Point p0 = points[i];
			Point pn = points[0];
			if(i < points.length-1)
				pn = points[i+1];
			// Example: edge (0,0) to (100,0) gives startPoints at x = 0, 10, ..., 90; the end
			// point is left to begin the next edge.
			double dx = (pn.x - p0.x)/(stepCount);
			double dy = (pn.y - p0.y)/(stepCount);
			for(int j=0; j<stepCount; j++){
				Point temp = new Point(p0.x+j*dx, p0.y+j*dy);
				startPoints.add(temp);
			}
		}

		for(int i=0; i< points.length; i++){
			Point p0 = points[i];
			Point pn = points[0];
			if(i < points.length-1)
				pn = points[i+1];
			double length = PerspectiveUtils.distance(p0, pn);
			double dx = (pn.x - p0.x)/(length);
			double dy = (pn.y - p0.y)/(length);
			// One point per pixel: the same edge gives trailPoints at x = 0 to 99.
			for(int j=0; j<length; j++){
				Point temp = new Point(p0.x+j*dx, p0.y+j*dy);
				trailPoints.add(temp);
			}
		}

		invalidate();
	}

	/**
	 * Returns the trail points before the first one within 1 px of startPoints[currentIndex]; e.g.
	 * currentIndex 3 on the edge above matches x = 30 and returns x = 0 to 29, as a view backed by
	 * trailPoints.
	 */
	public List getRemainingPoints(){
		Point pp = null;
		for(Object o:trailPoints){
			Point trailPoint = (Point)o;
			Point startPoint = (Point)startPoints.get(currentIndex);
			double distance = PerspectiveUtils.distance(trailPoint, startPoint);
			if(distance < 1) {
				pp = trailPoint;
				break;
			}
		}
		int index = trailPoints.indexOf(pp);
		return trailPoints.subList(0, index);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(stopped == true || startPoints== null)
			return;

		// Segment i joins startPoints i and i+1, wrapping to the first point after the last.
		for(int i=0; i<currentIndex +1; i++){
			Point p1 = (Point)startPoints.get(i);
			Point p2 = (Point)startPoints.get(0);
			if(i < startPoints.size()-1)
				p2 = (Point)startPoints.get(i+1);
			canvas.drawLine((float)p1.x, (float)p1.y, (float)p2.x, (float)p2.y, paint);
		}

		handler.postDelayed(new CountdownTicker(this), delayMs);
	}
}
