/*
 * Animates a green quadrilateral that shrinks from near the view's edges onto four given corners,
 * then holds it until finish is called. start builds, for each corner, stepCount points running
 * from that corner toward the matching view corner. onDraw draws the quadrilateral through the
 * points picked by currentStep and posts a DrawRectTicker after 60 ms. When currentStep reaches 5
 * the quadrilateral is drawn on the corners themselves, the RefreshListener is told and rectDone
 * is set; after that each draw repeats that frame without scheduling more.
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

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Point;

public class FxtDrawRectView extends View {

    private Context context;

    public FxtDrawRectView(Context context) {
        super(context);
        this.context = context;
        initPaint();
    }
    public FxtDrawRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaint();
    }
    public FxtDrawRectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initPaint();
    }

    /**
     * finished stops all drawing; rectDone marks that the shrink has ended and the final frame is
     * being held.
     */
    boolean finished;
    boolean rectDone;
    public void finish() {
        finished = true;
    }
    private Paint paint;
    /**
     * Step points per corner: index 0 is the corner itself and higher indexes lie closer to the
     * matching view corner.
     */
    List topLeftPoints = new ArrayList();
    List topRightPoints = new ArrayList();
    List bottomLeftPoints = new ArrayList();
    List bottomRightPoints = new ArrayList();
    /**
     * Points per corner; onDraw reads index stepCount-1-currentStep, so currentStep 0 uses the
     * outermost point and 4 the corner.
     */
    int stepCount = 5;
    int currentStep = 0;
    Handler handler;
    RefreshListener listener;
    List points;
    private void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DensityUtils.dpToPx(context, 2.5f));
        paint.setColor(Color.argb(0xff, 0x00, 0xff, 0x00));
        paint.setAntiAlias(true);
    }
    public void setListener(RefreshListener listener){
        this.listener = listener;
    }
    /**
     * corners is read as four Points in the order top-left, top-right, bottom-right, bottom-left,
     * each paired with the view corner (0,0), (width,0), (width,height) or (0,height).
     */
    public void start(List corners, int width, int height, Handler handler){
        finished = false;
        rectDone = false;
        this.handler = handler;
        currentStep = 0;
        // Clearing lets start be called again for a new run without mixing old points in.
        topLeftPoints.clear();
        topRightPoints.clear();
        bottomLeftPoints.clear();
        bottomRightPoints.clear();
        this.points = corners;
        for(int i=0; i< corners.size(); i++){
            Point p0 = (Point) corners.get(i);
            Point pn = null;
            if(i == 0)
                pn = new Point(0, 0);
            else if(i == 1)
                pn = new Point(width, 0);
            else if(i == 2)
                pn = new Point(width, height);
            else if(i == 3)
                pn = new Point(0, height);
            // Example: corner (100,100) paired with (0,0) gives dx = dy = -20 and points
            // (100,100), (80,80), (60,60), (40,40), (20,20); the view corner itself is never
            // included.
            double dx = (pn.x - p0.x)/(stepCount);
            double dy = (pn.y - p0.y)/(stepCount);
            for(int j=0; j<stepCount; j++){
                Point temp = new Point(p0.x+j*dx, p0.y+j*dy);
                if(i == 0)
                    topLeftPoints.add(temp);
                else if(i == 1)
                    topRightPoints.add(temp);
                else if(i == 2)
                    bottomRightPoints.add(temp);
                else if(i == 3)
                    bottomLeftPoints.add(temp);
            }
        }
        // Starts the animation; each draw before the final frame schedules the next tick.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // After finish, nothing is drawn and no tick is posted, which ends the loop.
        if(finished == true)
            return;
        if(rectDone){
            // Fixing currentStep at 4 selects index 0, so the held frame lies exactly on the given
            // corners.
            currentStep = 4;
            // Edges run top-left, top-right, bottom-right, bottom-left and back to top-left.
            canvas.drawLine((float)((Point)topLeftPoints.get(stepCount-1-currentStep)).x,
                    (float)((Point)topLeftPoints.get(stepCount-1-currentStep)).y,
                    (float)((Point)topRightPoints.get(stepCount-1-currentStep)).x,
                    (float)((Point)topRightPoints.get(stepCount-1-currentStep)).y,
                    paint);
            canvas.drawLine((float)((Point)topRightPoints.get(stepCount-1-currentStep)).x,
                    (float)((Point)topRightPoints.get(stepCount-1-currentStep)).y,
                    (float)((Point)bottomRightPoints.get(stepCount-1-currentStep)).x,
                    (float)((Point)bottomRightPoints.get(stepCount-1-currentStep)).y,
                    paint);
            canvas.drawLine((float)((Point)bottomRightPoints.get(stepCount-1-currentStep)).x,
                    (float)((Point)bottomRightPoints.get(stepCount-1-currentStep)).y,
                    (float)((Point)bottomLeftPoints.get(stepCount-1-currentStep)).x,
                    (float)((Point)bottomLeftPoints.get(stepCount-1-currentStep)).y,
                    paint);
            canvas.drawLine((float)((Point)bottomLeftPoints.get(stepCount-1-currentStep)).x,
                    (float)((Point)bottomLeftPoints.get(stepCount-1-currentStep)).y,
                    (float)((Point)topLeftPoints.get(stepCount-1-currentStep)).x,
                    (float)((Point)topLeftPoints.get(stepCount-1-currentStep)).y,
                    paint);
        }else {
            // Step 5 ends the animation; currentStep is pulled back to 4 so the index stays 0
            // instead of becoming -1.
            if (currentStep == 5) {
                currentStep = 4;
                canvas.drawLine((float) ((Point) topLeftPoints.get(stepCount - 1 - currentStep)).x,
                        (float) ((Point) topLeftPoints.get(stepCount - 1 - currentStep)).y,
                        (float) ((Point) topRightPoints.get(stepCount - 1 - currentStep)).x,
                        (float) ((Point) topRightPoints.get(stepCount - 1 - currentStep)).y,
                        paint);
                canvas.drawLine((float) ((Point) topRightPoints.get(stepCount - 1 - currentStep)).x,
                        (float) ((Point) topRightPoints.get(stepCount - 1 - currentStep)).y,
                        (float) ((Point) bottomRightPoints.get(stepCount - 1 - currentStep)).x,
                        (float) ((Point) bottomRightPoints.get(stepCount - 1 - currentStep)).y,
                        paint);
                canvas.drawLine((float) ((Point) bottomRightPoints.get(stepCount - 1 - currentStep)).x,
                        (float) ((Point) bottomRightPoints.get(stepCount - 1 - currentStep)).y,
                        (float) ((Point) bottomLeftPoints.get(stepCount - 1 - currentStep)).x,
                        (float) ((Point) bottomLeftPoints.get(stepCount - 1 - currentStep)).y,
                        paint);
                canvas.drawLine((float) ((Point) bottomLeftPoints.get(stepCount - 1 - currentStep)).x,
                        (float) ((Point) bottomLeftPoints.get(stepCount - 1 - currentStep)).y,
                        (float) ((Point) topLeftPoints.get(stepCount - 1 - currentStep)).x,
                        (float) ((Point) topLeftPoints.get(stepCount - 1 - currentStep)).y,
                        paint);
                // listener must be set by this point; it is told only once, because rectDone sends
                // every later draw to the other branch.
                listener.onRefresh();
                rectDone = true;
            } else {
                // Draws the frame for the current step; with the example in start, currentStep 0
                // uses the outermost point (20,20) for the top-left corner.
                canvas.drawLine((float) ((Point) topLeftPoints.get(stepCount - 1 - currentStep)).x,
                        (float) ((Point) topLeftPoints.get(stepCount - 1 - currentStep)).y,
                        (float) ((Point) topRightPoints.get(stepCount - 1 - currentStep)).x,
                        (float) ((Point) topRightPoints.get(stepCount - 1 - currentStep)).y,
                        paint);
                canvas.drawLine((float) ((Point) topRightPoints.get(stepCount - 1 - currentStep)).x,
                        (float) ((Point) topRightPoints.get(stepCount - 1 - currentStep)).y,
                        (float) ((Point) bottomRightPoints.get(stepCount - 1 - currentStep)).x,
                        (float) ((Point) bottomRightPoints.get(stepCount - 1 - currentStep)).y,
                        paint);
                canvas.drawLine((float) ((Point) bottomRightPoints.get(stepCount - 1 - currentStep)).x,
                        (float) ((Point) bottomRightPoints.get(stepCount - 1 - currentStep)).y,
                        (float) ((Point) bottomLeftPoints.get(stepCount - 1 - currentStep)).x,
                        (float) ((Point) bottomLeftPoints.get(stepCount - 1 - currentStep)).y,
                        paint);
                canvas.drawLine((float) ((Point) bottomLeftPoints.get(stepCount - 1 - currentStep)).x,
                        (float) ((Point) bottomLeftPoints.get(stepCount - 1 - currentStep)).y,
                        (float) ((Point) topLeftPoints.get(stepCount - 1 - currentStep)).x,
                        (float) ((Point) topLeftPoints.get(stepCount - 1 - currentStep)).y,
                        paint);

                // Only this branch posts a tick, so the loop stops by itself once the final frame
                // has been drawn.
                handler.postDelayed(new DrawRectTicker(this), 60);
            }
        }
    }
}
