/*
 * Lays out every adapter item side by side in one LinearLayout inside a horizontal scroller. Taps
 * are reported by position, and scrolling reports which item sits at the left edge. setAdapter
 * fills the row and resets the tracked index, and onScrollChanged divides the scroll offset by the
 * first item's width to find that index.
 */
package com.evleno.cloudsurvey.hybird.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/** 横向图片条: 由 adapter 的每一项排成一行; 点击项、滚动后首个可见项改变时回调 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	public interface OnCurrentImageChangeListener {
		/** index 为当前最左边可见的项 */
		void onCurrentImageChanged(int index, View view);
	}

	private final LinearLayout container;
	private OnItemClickListener itemClickListener;
	private OnCurrentImageChangeListener imageChangeListener;
	/**
	 * -1 matches no real index, so the first reported scroll after setAdapter always fires the
	 * listener.
	 */
	private int currentIndex = -1;

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		container = new LinearLayout(context);
		addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(BaseAdapter adapter) {
		container.removeAllViews();
		currentIndex = -1;
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			// A null convertView makes the adapter build a fresh view for each position, so all
			// items are created up front with no recycling.
			View item = adapter.getView(i, null, container);
			item.setOnClickListener(v -> {
				if (itemClickListener != null) itemClickListener.onItemClick(v, position);
			});
			container.addView(item);
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) { itemClickListener = listener; }

	public void setCurrentImageChangeListener(OnCurrentImageChangeListener listener) { imageChangeListener = listener; }

	/** 一项的宽度(未布局时先测量) */
	public int getChildWidth() {
		if (container.getChildCount() == 0) return 0;
		// Only the first child is measured, and the index math in onScrollChanged takes every item
		// to be that wide.
		View child = container.getChildAt(0);
		if (child.getWidth() == 0) child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		return child.getWidth() > 0 ? child.getWidth() : child.getMeasuredWidth();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		int width = getChildWidth();
		if (width == 0 || imageChangeListener == null) return;
		// Example: items 200 px wide and l = 450 give index 2, and the min keeps any offset past
		// the end on the last child.
		int index = Math.min(l / width, container.getChildCount() - 1);
		if (index != currentIndex) {
			currentIndex = index;
			imageChangeListener.onCurrentImageChanged(index, container.getChildAt(index));
		}
	}
}
