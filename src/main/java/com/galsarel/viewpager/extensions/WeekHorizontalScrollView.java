/*
 * Adds nothing to HorizontalScrollView beyond the constructor used when inflating from a layout.
 */
package com.galsarel.viewpager.extensions;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/** 统计页的周选择条 */
public class WeekHorizontalScrollView extends HorizontalScrollView {

	public WeekHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
