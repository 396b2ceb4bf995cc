/*
 * Image view that draws itself with rounded corners. It renders into an offscreen bitmap, erases
 * the four corner areas outside quarter-oval arcs, then copies the result to the screen canvas.
 * Corner radii come from layout attributes, and an optional listener is told the measured size
 * after each measure pass.
 */
package com.evleno.cloudsurvey.hybird.photo.album;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evleno.cloudsurvey.hybird.R;

@SuppressLint("AppCompatCustomView")
public class RoundImageView extends ImageView {

    /**
     * Horizontal and vertical corner radii in pixels; when both are 0 the corner paths enclose no
     * area and nothing is erased.
     */
    private int cornerRadiusX = 0;
    private int cornerRadiusY = cornerRadiusX;

    private Paint bitmapPaint;
    private Paint cornerPaint;

    private OnMeasureListener listener;

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs);
    }

    @SuppressLint("Recycle")
    private void initAttrs(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Reads attribute indexes 0 and 1 as pixel sizes, e.g. 8dp at density 2 gives 16, and
            // keeps the current value when an attribute is absent.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
            cornerRadiusX = a.getDimensionPixelSize(0, cornerRadiusX);
            cornerRadiusY = a.getDimensionPixelSize(1, cornerRadiusY);
        } else {
            // Without attributes the radii are multiplied by density; starting from the 0 defaults
            // they stay 0.
            final float scale = context.getResources().getDisplayMetrics().density;
            cornerRadiusX = (int) (cornerRadiusX * scale);
            cornerRadiusY = (int) (cornerRadiusY * scale);
        }

        cornerPaint = new Paint();
        cornerPaint.setColor(0xffffffff);
        cornerPaint.setAntiAlias(true);
        // DST_OUT clears destination pixels wherever this opaque paint draws, which makes the
        // corner wedges transparent; anti-aliasing softens the arc edge.
        cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        bitmapPaint = new Paint();
        bitmapPaint.setXfermode(null);
    }

    private void drawTopLeftCorner(Canvas canvas) {

        // The path runs from one tangent point through the corner to the other, then arcs back
        // over a quarter of an oval 2*rx by 2*ry. Here the arc sweeps from -90 to -180 degrees,
        // closing the wedge between the corner and the curve.
        Path p = new Path();
        p.moveTo(0, cornerRadiusY);
        p.lineTo(0, 0);
        p.lineTo(cornerRadiusX, 0);
        RectF r = new RectF(0, 0, cornerRadiusX * 2, cornerRadiusY * 2);
        p.arcTo(r, -90, -90);
        p.close();
        canvas.drawPath(p, cornerPaint);
    }

    private void drawBottomLeftCorner(Canvas canvas) {

        Path p = new Path();
        p.moveTo(0, getHeight() - cornerRadiusY);
        p.lineTo(0, getHeight());
        p.lineTo(cornerRadiusX, getHeight());
        RectF r = new RectF(0, getHeight() - cornerRadiusY * 2, 0 + cornerRadiusX * 2, getHeight());
        p.arcTo(r, 90, 90);
        p.close();
        canvas.drawPath(p, cornerPaint);
    }

    private void drawBottomRightCorner(Canvas canvas) {

        Path p = new Path();
        p.moveTo(getWidth() - cornerRadiusX, getHeight());
        p.lineTo(getWidth(), getHeight());
        p.lineTo(getWidth(), getHeight() - cornerRadiusY);
        RectF r = new RectF(getWidth() - cornerRadiusX * 2, getHeight() - cornerRadiusY * 2, getWidth(), getHeight());
        p.arcTo(r, 0, 90);
        p.close();
        canvas.drawPath(p, cornerPaint);
    }

    private void drawTopRightCorner(Canvas canvas) {

        Path p = new Path();
        p.moveTo(getWidth(), cornerRadiusY);
        p.lineTo(getWidth(), 0);
        p.lineTo(getWidth() - cornerRadiusX, 0);
        RectF r = new RectF(getWidth() - cornerRadiusX * 2, 0, getWidth(), 0 + cornerRadiusY * 2);
        p.arcTo(r, -90, 90);
        p.close();
        canvas.drawPath(p, cornerPaint);
    }

    @Override
    public void draw(Canvas canvas) {
        // Draws into an ARGB_8888 bitmap so the erased corners become transparent pixels in that
        // bitmap, not in the screen canvas. The image is drawn before the corners are cut.
        // createBitmap throws for a zero width or height, so before layout the exception is
        // printed and nothing is drawn.
        try {
            Bitmap bm = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bm);
            super.draw(c);
            drawTopLeftCorner(c);
            drawTopRightCorner(c);
            drawBottomLeftCorner(c);
            drawBottomRightCorner(c);
            canvas.drawBitmap(bm, 0, 0, bitmapPaint);
            // Recycled right after copying, because a new bitmap is allocated on every draw.
            bm.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The listener gets the size super just measured; only one listener is kept, and setting
        // another replaces it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(listener != null) {
            listener.onMeasured(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    public void setOnMeasureListener(OnMeasureListener listener){
        this.listener = listener;
    }

    public interface OnMeasureListener {
        void onMeasured(int w, int h);
    }

}
