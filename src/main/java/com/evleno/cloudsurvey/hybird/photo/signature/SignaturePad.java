/*
 * Collects a handwritten signature. Touch events build a smoothed Path that onDraw shows live, and
 * each finished stroke is painted onto an off-screen ARGB bitmap the size of the view. That bitmap
 * holds every committed stroke. clear, setSignatureBitmap and onSizeChanged replace or rebuild it,
 * and getSignatureBitmap draws it over the save background colour. The listener hears onSigned
 * after each committed stroke or loaded image, and onCleared after a clear.
 */
package com.evleno.cloudsurvey.hybird.photo.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 签名板：手指划过的笔画画在一张与控件同大的透明图上。
 */
public class SignaturePad extends View {
    public interface OnSignedListener {
        void onSigned();

        void onCleared();
    }

    private OnSignedListener listener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path path = new Path();
    private Bitmap strokes;
    private Canvas strokesCanvas;
    /**
     * Widths are in dp, and the paint uses their average, so the default stroke is (3 + 7) / 2 =
     * 5dp.
     */
    private float minWidth = 3f, maxWidth = 7f;
    private int saveBackgroundColor = Color.WHITE;
    private float lastX, lastY;

    public SignaturePad(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        updateWidth();
    }

    public void setOnSignedListener(OnSignedListener listener) {
        this.listener = listener;
    }

    public void setPenColor(int color) {
        paint.setColor(color);
    }

    public void setMinWidth(float width) {
        minWidth = width;
        updateWidth();
    }

    public void setMaxWidth(int width) {
        maxWidth = width;
        updateWidth();
    }

    private void updateWidth() {
        // Converts to pixels with the display density: the defaults on a density-3 screen give 5 ×
        // 3 = 15px. Strokes already committed keep the width they were drawn with.
        paint.setStrokeWidth((minWidth + maxWidth) / 2 * getResources().getDisplayMetrics().density);
    }

    /** 保存的图片所用的底色 */
    public void setSvaeBackgroundColor(int color) {
        saveBackgroundColor = color;
    }

    public void clear() {
        if (strokes != null) {
            // Only the committed strokes are erased; a stroke still held in path is left alone.
            strokes.eraseColor(Color.TRANSPARENT);
        }
        invalidate();
        if (listener != null) {
            listener.onCleared();
        }
    }

    public Bitmap getSignatureBitmap() {
        // Both sizes are at least 1 because createBitmap rejects a zero dimension, which the view
        // has before its first layout.
        Bitmap result = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(saveBackgroundColor);
        if (strokes != null) {
            canvas.drawBitmap(strokes, 0, 0, null);
        }
        return result;
    }

    /** 把已有的签名图铺满签名板 */
    public void setSignatureBitmap(Bitmap bitmap) {
        ensureStrokes();
        strokes.eraseColor(Color.TRANSPARENT);
        // A null source rect and a destination covering the whole stroke bitmap scale the image to
        // fill it, ignoring its aspect ratio.
        strokesCanvas.drawBitmap(bitmap, null, new Rect(0, 0, strokes.getWidth(), strokes.getHeight()), null);
        invalidate();
        if (listener != null) {
            listener.onSigned();
        }
    }

    private void ensureStrokes() {
        if (strokes == null) {
            // Before layout this gives a 1×1 bitmap, which onSizeChanged replaces once a real size
            // is known.
            strokes = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            strokesCanvas = new Canvas(strokes);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Bitmap old = strokes;
        strokes = null;
        ensureStrokes();
        if (old != null) {
            // Old strokes are copied at the origin without scaling, so shrinking the view crops
            // them and growing it leaves blank margins.
            strokesCanvas.drawBitmap(old, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                path.moveTo(x, y);
                // A tiny 0.1px segment lets a tap without movement still draw a round dot.
                path.lineTo(x + 0.1f, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move curves with the previous point as control and ends at the midpoint
                // between it and the new point, which smooths the line. For example, last (10,10)
                // and new (20,30) end the curve at (15,20).
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                // A stroke is committed to the bitmap only on ACTION_UP; other actions go to
                // default and return false.
                ensureStrokes();
                strokesCanvas.drawPath(path, paint);
                path.reset();
                if (listener != null) {
                    listener.onSigned();
                }
                break;
            default:
                return false;
        }
        // Only handled actions get here, so lastX and lastY always hold the previous point for the
        // next quadTo.
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (strokes != null) {
            canvas.drawBitmap(strokes, 0, 0, null);
        }
        canvas.drawPath(path, paint);
    }
}
