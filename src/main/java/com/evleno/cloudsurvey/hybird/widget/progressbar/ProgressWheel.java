/*
 * Draws a grey full ring, then a blue arc of progress degrees over it, then centred text, all
 * inside the top-left square of side min(width, height). The setters only store the value and
 * invalidate.
 */
package com.evleno.cloudsurvey.hybird.widget.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** 圆环进度: progress 为已完成的角度(0-360), 中间显示文字 */
public class ProgressWheel extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int progress;
	private String text = "";

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(int degrees) {
		progress = degrees;
		invalidate();
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight()), stroke = size / 10;
		// The oval is inset by one stroke width so the thick stroke stays inside the square; size
		// 200 gives stroke 20 and an oval from 20 to 180.
		oval.set(stroke, stroke, size - stroke, size - stroke);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(Color.rgb(0x00, 0x99, 0xFF));
		// A start angle of -90 puts the arc's start at twelve o'clock, and it sweeps clockwise.
		canvas.drawArc(oval, -90, progress, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		paint.setTextSize(size / 4);
		paint.setTextAlign(Paint.Align.CENTER);
		// Shifting the baseline by half of ascent plus descent centres the glyphs vertically on
		// size / 2.
		canvas.drawText(text, size / 2, size / 2 - (paint.ascent() + paint.descent()) / 2, paint);
	}
}
