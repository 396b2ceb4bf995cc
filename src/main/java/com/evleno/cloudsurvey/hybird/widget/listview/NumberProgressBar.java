/*
 * setProgress clamps to 0-100 and redraws. onDraw sizes the text to the view height and fits the
 * bar and the text into the width.
 */
package com.evleno.cloudsurvey.hybird.widget.listview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** 横条进度(0-100), 已完成部分后面画出百分数 */
public class NumberProgressBar extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int progress;

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	public int getProgress() { return progress; }

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		String text = progress + "%";
		paint.setTextSize(h);
		float textWidth = paint.measureText(text);
		// The text width is taken out first so the label never runs past the right edge: w 500,
		// text 60 px and progress 50 give reached 220, text at 220-280 and the grey bar from 280
		// to 500.
		float reached = (w - textWidth) * progress / 100f;
		paint.setColor(Color.rgb(0xFF, 0x3D, 0x7F));
		canvas.drawRect(0, h / 3f, reached, h * 2 / 3f, paint);
		canvas.drawText(text, reached, h - paint.descent(), paint);
		paint.setColor(Color.rgb(0xCC, 0xCC, 0xCC));
		canvas.drawRect(reached + textWidth, h / 3f, w, h * 2 / 3f, paint);
	}
}
