/*
 * A SwipeMenuLayout that also records its group position, so a menu tap can be reported with both
 * the group index and the child index.
 */
package com.evleno.cloudsurvey.hybird.widget.expandlistview;

import android.view.View;
import android.view.animation.Interpolator;

import com.evleno.cloudsurvey.hybird.swipemenu.SwipeMenuLayout;

/** 可侧滑的子项; position 为子项位置, fatherId 为组位置 */
public class ExSwipeMenuLayout extends SwipeMenuLayout {

	/**
	 * Defaults to 0. A row view reused for another group keeps reporting the old value until it is
	 * set again.
	 */
	private int fatherId;

	public ExSwipeMenuLayout(View content, EXSwipeMenuView menuView, Interpolator closeInterpolator, Interpolator openInterpolator) {
		super(content, menuView, closeInterpolator, openInterpolator);
	}

	public void setFatherId(int fatherId) { this.fatherId = fatherId; }

	public int getFatherId() { return fatherId; }
}
