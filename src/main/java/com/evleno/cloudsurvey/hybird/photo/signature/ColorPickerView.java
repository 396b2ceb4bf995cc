/*
 * Draws a fixed-size square holding a hue ring, made with a SweepGradient, around a filled middle
 * circle that shows the current color. A touch outside the middle circle picks the color at the
 * touch angle and redraws. Lifting the finger inside the circle reports that color to the
 * listener.
 */
package com.evleno.cloudsurvey.hybird.photo.signature;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

/**
 * 取色盘：外圈为色环，点色环改变中间圆的颜色，点中间圆即选定该颜色。
 */
public class ColorPickerView extends View {
    public interface ColorPickerListener {
        void onColorSelected(int color);
    }

    /**
     * First and last are the same red, so the ring joins without a seam; colorAt splits the circle
     * into six equal spans between neighbouring colors.
     */
    private static final int[] COLORS = {0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000};
    private ColorPickerListener listener;
    private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int size;

    public ColorPickerView(Context context, ColorPickerListener listener, int color) {
        super(context);
        this.listener = listener;
        // 200 density-independent pixels converted to pixels. onMeasure always uses this square
        // and ignores the parent's specs.
        size = (int) (200 * getResources().getDisplayMetrics().density);
        // Centered at 0,0 because onDraw moves the origin to the view's center before drawing.
        ringPaint.setShader(new SweepGradient(0, 0, COLORS, null));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(size / 6f);
        centerPaint.setColor(color);
    }

    public int getCurrentColor() {
        return centerPaint.getColor();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius minus half the stroke keeps the ring's outer edge on the view bounds.
        float r = size / 2f - ringPaint.getStrokeWidth() / 2;
        canvas.translate(size / 2f, size / 2f);
        canvas.drawCircle(0, 0, r, ringPaint);
        canvas.drawCircle(0, 0, size / 6f, centerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX() - size / 2f, y = event.getY() - size / 2f;
        // The middle circle has radius size/6, as in onDraw. Touches in the gap between that
        // circle and the ring also count as outside and pick a color.
        boolean inCenter = Math.hypot(x, y) <= size / 6f;
        if (event.getAction() == MotionEvent.ACTION_UP && inCenter) {
            listener.onColorSelected(getCurrentColor());
        } else if (!inCenter) {
            // atan2 gives -π to π; dividing by 2π and adding 1 to negative results maps this to 0
            // to 1. For example, a touch straight below the center gives π/2, so unit is 0.25.
            float unit = (float) (Math.atan2(y, x) / (2 * Math.PI));
            centerPaint.setColor(colorAt(unit < 0 ? unit + 1 : unit));
            invalidate();
        }
        return true;
    }

    private int colorAt(float unit) {
        // Example: unit 0.25 gives p 1.5, i 1 and f 0.5, halfway between 0xFFFF00FF and
        // 0xFF0000FF. After rounding, that is rgb(128, 0, 255).
        float p = unit * (COLORS.length - 1);
        int i = (int) p;
        // Only unit 1.0 reaches this branch: p is 6, and there is no next color to blend with.
        if (i >= COLORS.length - 1) {
            return COLORS[COLORS.length - 1];
        }
        float f = p - i;
        int c0 = COLORS[i], c1 = COLORS[i + 1];
        // Color.rgb makes the result fully opaque.
        return Color.rgb(Math.round(Color.red(c0) + (Color.red(c1) - Color.red(c0)) * f),
                Math.round(Color.green(c0) + (Color.green(c1) - Color.green(c0)) * f),
                Math.round(Color.blue(c0) + (Color.blue(c1) - Color.blue(c0)) * f));
    }
}
