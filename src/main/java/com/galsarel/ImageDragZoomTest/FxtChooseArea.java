/*
 * Draws a draggable four-corner selection over a companion FxtBottomImageView and turns touches
 * into corner moves. On the first draw it sizes itself to that view and centers itself in a
 * FrameLayout. Each draw then shades the area between the view edges and the quadrilateral,
 * outlines the quadrilateral and puts a circle bitmap on each corner. A touch down near a corner
 * makes that corner active, moves drag it, and lifting re-sorts the corners and tells the
 * ProgressListener; each handled event is also passed to the bottom view's dragImage.
 * setBottomView and setCorners must be called before the first draw.
 */
package com.galsarel.ImageDragZoomTest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.galsarel.util.AssetDrawableLoader;
import com.evleno.cloudsurvey.hybird.utils.dialog.DensityUtils;

public class FxtChooseArea extends View {
	
	private Context context;

	
	public FxtChooseArea(Context context) {
		super(context);
		this.context = context;
		initPaints();
	}
	public FxtChooseArea(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initPaints();
	}
	public FxtChooseArea(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initPaints();
	}

	//四个圆圈的半径
	private final static int RADUIS = 40;

	/**
	 * Toggled by setTouchEnabled; when false, onTouchEvent consumes every event without moving
	 * anything.
	 */
	boolean enabled = true;
	/**
	 * Corner order is 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, as set by setCorners
	 * and restored by sortCorners; activeIndex is the corner being dragged, or -1 when none is.
	 */
	private Point[] corners = null;
	private int activeIndex = -1;
	private FxtBottomImageView bottomView = null;
	private boolean initialized = false;
	private Paint pathPaint;
	private Paint fillPaint;
	private Paint strokePaint;
	private Paint linePaint;

	/**
	 * Copied from the bottom view on the first draw; until then both are 0, so clampEvent would
	 * pin every touch to the origin.
	 */
	private int viewWidth;
	private int viewHeight;
	
	private Point topLeft;
	private Point topRight;
	private Point bottomLeft;
	private Point bottomRight;
	
	Bitmap circleBitmap;
	
	private ProgressListener listener;
	
	/**
	 * Returns the first corner in index order whose distance from the touch is at most 2*RADUIS
	 * (80 px), not necessarily the closest one, or -1 if none is. Example: corner 0 at (0,0),
	 * touch at (50,0): 50-80 = -30 ≤ 0, so 0 is returned.
	 */
	private int findNearestCorner(float x, float y) {
		int minIndex = -1;
		if (this.corners == null) {
			return minIndex;
		}
		for(int i=0;i<4;i++){
			float r = this.corners[i].x - x;
			float t = this.corners[i].y - y;
			double dmm = Math.sqrt(r*r+t*t)-RADUIS*2;
			if (dmm <= 0){
				minIndex = i;
				break;
			}
		}
		
		return minIndex;
	}

	/**
	 * Builds a closed polygon through the given points in order; at least one point is required.
	 */
	private Path buildPath(Point... ps) {
		Path path = new Path();
		path.moveTo(ps[0].x, ps[0].y);
		for (int i = 1; i < ps.length; i++) {
			path.lineTo(ps[i].x, ps[i].y);
		}
		path.close();
		return path;
	}


	/**
	 * Swaps by copying, so each slot gets its own Point instead of sharing one object.
	 */
	private void swapCorners(int i, int j) {
		Point ii = new Point(corners[i]);
		corners[i] = new Point(corners[j]);
		corners[j] = new Point(ii);
	}

	/**
	 * clamp e's coordinates to be in the range
	 */
	private void clampEvent(MotionEvent e, int width, int height) {
		float rawx = e.getX();
		float rawy = e.getY();
		// Changes the event itself, so the clamped position is what findNearestCorner, the corner
		// update and bottomView.dragImage see; dragImage rejects points beyond its own width and
		// height, which equal viewWidth and viewHeight.
		rawx = rawx < 0 ? 0 : (rawx > width ? width : rawx);
		rawy = rawy < 0 ? 0 : (rawy > height ? height : rawy);
		e.setLocation(rawx, rawy);
	}

	/**
	 * Law of cosines: f is the cosine of the angle between sides a and b, opposite side c. The
	 * angle passes only if |cos| ≤ 0.707, roughly 45° to 135°; e.g. a = b = 1, c = √2 gives f = 0,
	 * a right angle.
	 */
	private boolean isValidAngle(double a, double b, double c) {
		double f = (a * a + b * b - c * c) / (2 * a * b);
		if (Math.abs(f) > 0.707) {
			return false;
		} else {
			return true;
		}
	}

	private void initPaints() {
		// The cast expects the asset loader to return a BitmapDrawable; this bitmap is the handle
		// drawn on each corner.
		circleBitmap = ((BitmapDrawable)AssetDrawableLoader.loadAssetDrawable(context, "fxt_circle.png")).getBitmap();
		pathPaint = new Paint();
		// Default black at alpha 30 gives the light shading outside the selection.
		pathPaint.setStyle(Paint.Style.FILL);
		pathPaint.setStrokeWidth(1);
		pathPaint.setAlpha(30);


		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(Color.argb(100, 0, 221, 255));


		strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(DensityUtils.dpToPx(context, 2.5f));
		strokePaint.setColor(Color.argb(100, 0, 221, 255));

		linePaint = new Paint();
		linePaint.setStrokeWidth(DensityUtils.dpToPx(context, 2.5f));
		linePaint.setColor(Color.argb(100, 22, 226, 12));


	}

	/**
	 * Four conditional swaps move the corners back toward top-left, top-right, bottom-right,
	 * bottom-left after a drag, each comparing only one pair on one axis.
	 */
	private void sortCorners() {
		//swap 0&1 so that 0 is in the left
		if (corners[0].x > corners[1].x) {
			swapCorners(0, 1);
		}
		//swap 0&3 so that 0 is top
		if (corners[0].y > corners[3].y) {
			swapCorners(0, 3);
		}
		//swap 3&2 so that 2 is bottom
		if (corners[3].x > corners[2].x) {
			swapCorners(3, 2);
		}
		//swap 1&2 so that 1 is right
		if (corners[1].y > corners[2].y) {
			swapCorners(1, 2);
		}

		//check the validation of the area formed by corners
		double a = distance(corners[0], corners[1]);
		double b = distance(corners[2], corners[1]);
		double c = distance(corners[3], corners[2]);
		double d = distance(corners[3], corners[0]);
		double e = distance(corners[2], corners[0]);
		double f = distance(corners[3], corners[1]);

		// a, b, c and d are the sides and e, f the diagonals; each call checks the interior angle
		// at one corner from its two sides and the diagonal opposite it, e.g. (a, d, f) is the
		// angle at corner 0.
		boolean valid = true & isValidAngle(a, d, f) & isValidAngle(a, b, e)
				& isValidAngle(b, c, f) & isValidAngle(c, d, e);

	}
	public double distance(Point p1, Point p2){
		double t1 = Math.pow(p1.x - p2.x, 2);
		double t2 = Math.pow(p1.y - p2.y, 2);
		return Math.sqrt(t1+t2);
	}

	/**
	 * Copies the four points, so later changes to the caller's objects do not move the corners.
	 */
	public void setCorners(Point tl, Point tr, Point br, Point bl){
		corners = new Point[4];
		corners[0] = new Point(tl);
		corners[1] = new Point(tr);
		corners[2] = new Point(br);
		corners[3] = new Point(bl);
	}

	public void setBottomView(FxtBottomImageView img){
		this.bottomView = img;
	}

	public void setListener(ProgressListener listener){
		this.listener = listener;
	}

	public void setTouchEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Returns the live array, so edits by the caller change what is drawn and dragged.
	 */
	public Point[] getCorners(){
		return corners;
	}

	@Override
    protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// One-time setup; the bottom view must already be laid out, since its size becomes this
		// view's size and fixes the outer corners used for shading.
		if(!initialized){
			if(bottomView == null)
				throw new IllegalStateException("you must set the bottom view !");
			// Installing FrameLayout params first makes the cast below succeed whatever params the
			// view had before.
			this.setLayoutParams(new FrameLayout.LayoutParams(bottomView.getWidth(), bottomView.getHeight()));
			int[] tmp = new int[2];
			bottomView.getLocationInWindow(tmp);
			int top = bottomView.getTop();
			int left = bottomView.getLeft();
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)this.getLayoutParams();
			params.gravity = Gravity.CENTER;
			this.setLayoutParams(params);
			// These sizes bound clampEvent and place the four outer corners below.
			viewWidth = bottomView.getWidth();
			viewHeight = bottomView.getHeight();

			//初始化几个坐标点
			topLeft = new Point(0+0, 0+0);
			bottomLeft = new Point(0+0,0+viewHeight);
			topRight = new Point(0+viewWidth, 0+0);
			bottomRight = new Point(0+viewWidth, 0+viewHeight);
			
			initialized = true;
		}
		// Each path is the strip between one view edge and the matching quadrilateral edge;
		// together they cover everything outside the selection.
		Path paths[] = {
				buildPath(topLeft,topRight,corners[1], corners[0]),
				buildPath(topRight, bottomRight, corners[2], corners[1]),
				buildPath(bottomRight, bottomLeft, corners[3], corners[2]),
				buildPath(bottomLeft, topLeft, corners[0], corners[3])
		};

		//活动框里面的四条线
		for (int i=0;i<4;i++) {
			canvas.drawPath(paths[i], pathPaint);
			// Edge i joins corner i to i+1, and corner 3 closes back to 0.
			if(i != 3) {
				canvas.drawLine(this.corners[i].x, this.corners[i].y, this.corners[i + 1].x, this.corners[i + 1].y, linePaint);
			} else {
				canvas.drawLine(this.corners[i].x, this.corners[i].y, this.corners[0].x, this.corners[0].y, linePaint);
			}
		}

		Path p_all = buildPath(corners[0],corners[1],corners[2],corners[3]);
		//以corner的中心点画圆圈图片
		int bitmapWidth = circleBitmap.getWidth(); int bitmapHeight = circleBitmap.getHeight();
		for(int i=0; i<4; i++){
			// Offsets by half the bitmap size so its center sits on the corner.
			canvas.drawBitmap(circleBitmap, this.corners[i].x-bitmapWidth/2, this.corners[i].y-bitmapHeight/2, fillPaint);
		}
		
    }
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (enabled == false)
			return true;
		clampEvent(event, viewWidth, viewHeight);

		int eventType = event.getAction()&MotionEvent.ACTION_MASK;
		switch (eventType) {
		case MotionEvent.ACTION_DOWN:
			int index = findNearestCorner(event.getX(), event.getY());
			// A down away from every handle returns false, so the rest of that gesture is not
			// delivered here.
			if (index == -1) {
				return false;
			} else {
				activeIndex = index;
				// listener must be set before the first handle is touched.
				listener.onProgress(activeIndex);
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		// A second finger going down or up cancels the drag.
		case MotionEvent.ACTION_POINTER_UP:
			activeIndex = -1;
			return false;
		case MotionEvent.ACTION_UP:
			// Corners are re-sorted only when the drag ends, so during a move a corner may cross
			// its neighbours.
			sortCorners();
			activeIndex = -1;
			listener.onProgressEnd();
			break;
		case MotionEvent.ACTION_MOVE:
			if (activeIndex == -1)
				return false;
			corners[activeIndex].x = (int) event.getX();
			corners[activeIndex].y = (int) event.getY();
			break;

		default:
			return false;
		}
		// Only handled events reach here; the bottom view uses them to follow the touch position.
		bottomView.dragImage(event);
		invalidate();
		return true;
	}
}
