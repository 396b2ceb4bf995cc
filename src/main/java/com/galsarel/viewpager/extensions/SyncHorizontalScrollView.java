/*
 * After each scroll it shows or hides the two arrows according to how much content lies beyond the
 * visible part. Nothing happens until bindNavViews supplies the views and the activity.
 */
package com.galsarel.viewpager.extensions;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/** 导航条: 左边还有内容时显示左箭头, 右边还有内容时显示右箭头 */
public class SyncHorizontalScrollView extends HorizontalScrollView {

	private View navLayout;
	private ImageView leftArrow, rightArrow;
	private Activity activity;

	public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** navLayout 为导航条的可见区域 */
	public void bindNavViews(View navLayout, ImageView leftArrow, ImageView rightArrow, Activity activity) {
		this.navLayout = navLayout;
		this.leftArrow = leftArrow;
		this.rightArrow = rightArrow;
		this.activity = activity;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (activity == null || activity.isFinishing() || getChildCount() == 0) return;
		// hidden is the scroll range: content 800 and visible 480 give 320, so at l 0 only the
		// right arrow shows and at l 320 only the left arrow shows.
		int hidden = getChildAt(0).getWidth() - navLayout.getWidth();
		leftArrow.setVisibility(hidden > 0 && l > 0 ? View.VISIBLE : View.GONE);
		rightArrow.setVisibility(hidden > 0 && l < hidden ? View.VISIBLE : View.GONE);
	}
}
