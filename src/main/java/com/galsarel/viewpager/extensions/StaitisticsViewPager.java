/*
 * Adds nothing to ViewPager beyond the constructor that layout inflation uses.
 */
package com.galsarel.viewpager.extensions;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** 统计页按周翻页的 ViewPager */
public class StaitisticsViewPager extends ViewPager {

	public StaitisticsViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
