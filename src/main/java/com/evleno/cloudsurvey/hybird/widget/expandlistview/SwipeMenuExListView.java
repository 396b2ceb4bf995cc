/*
 * An expandable list that hands each touch to a shared SwipeTouch before its own handling. When
 * SwipeTouch claims an event, the list intercepts it and feeds itself a cancel, so its own press
 * and scroll state resets while the swipe runs. Child taps go to SwipeItemClickListener and count
 * as handled.
 */
package com.evleno.cloudsurvey.hybird.widget.expandlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.evleno.cloudsurvey.hybird.callback.ConfirmCallback;
import com.evleno.cloudsurvey.hybird.swipemenu.SwipeTouch;

/** 子项可左滑露出菜单(ExSwipeMenuLayout)的 XExpandableListView; 点子项回调 onSwipeItemClick */
public class SwipeMenuExListView extends XExpandableListView {

	/**
	 * Package-visible so EXSwipeMenuView can close the open row through it.
	 */
	final SwipeTouch swipe = new SwipeTouch(this);
	private final Interpolator closeInterpolator = new DecelerateInterpolator(), openInterpolator = new DecelerateInterpolator();

	public SwipeMenuExListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSwipeMenuItemToggleListenner(ConfirmCallback listener) { swipe.setToggleListener(listener); }

	public void setOnSwipeItemClickListenner(final SwipeItemClickListener listener) {
		setOnChildClickListener((parent, v, group, child, id) -> {
			listener.onSwipeItemClick(group, child);
			// Returning true marks the click as handled, so the list does no further click
			// handling for it.
			return true;
		});
	}

	public Interpolator getCloseInterpolator() { return closeInterpolator; }

	public Interpolator getOpenInterpolator() { return openInterpolator; }

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return swipe.onTouch(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!swipe.onTouch(ev)) return super.onTouchEvent(ev);
		// A copy of the event with ACTION_CANCEL lets the list clear its own press and scroll
		// tracking. The copy is recycled right after, and the original event is left unchanged.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		return true;
	}
}
