/*
 * Wraps one list row so its content can slide left to reveal a menu view pinned to the right edge.
 * A single offset, kept between 0 and the menu width, drives both translations. Touch code sets
 * the offset directly, while smoothOpenMenu and smoothCloseMenu animate it over 200ms. The open
 * flag records where the latest animation is headed, not whether it has finished.
 */
package com.evleno.cloudsurvey.hybird.swipemenu;

import android.animation.ValueAnimator;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

/** 一行: 内容 + 右侧隐藏的菜单; 左滑 offset 像素露出菜单 */
public class SwipeMenuLayout extends FrameLayout {

	final View content;
	final SwipeMenuView menuView;
	private final Interpolator closeInterpolator, openInterpolator;
	private int position;
	private float offset;
	private boolean open;
	private ValueAnimator animator;

	public SwipeMenuLayout(View content, SwipeMenuView menuView, Interpolator closeInterpolator, Interpolator openInterpolator) {
		super(content.getContext());
		this.content = content;
		this.menuView = menuView;
		this.closeInterpolator = closeInterpolator;
		this.openInterpolator = openInterpolator;
		menuView.layout = this;
		ViewGroup.LayoutParams lp = content.getLayoutParams();
		// The content keeps the height from its own layout params when it has them, and wraps
		// otherwise.
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
		addView(menuView, new LayoutParams(menuView.getMenuWidth(), LayoutParams.MATCH_PARENT, Gravity.END));
		setOffset(0);
	}

	public void setPosition(int position) { this.position = position; }

	public int getPosition() { return position; }

	public int getMenuWidth() { return menuView.getMenuWidth(); }

	public boolean isOpen() { return open; }

	float getOffset() { return offset; }

	void setOffset(float value) {
		// With a 240px menu, 300 becomes 240 (content at -240, menu at 0), and -20 becomes 0 (menu
		// pushed fully off the right edge).
		offset = Math.max(0, Math.min(value, getMenuWidth()));
		content.setTranslationX(-offset);
		menuView.setTranslationX(getMenuWidth() - offset);
	}

	public void smoothOpenMenu() { animateTo(true); }

	public void smoothCloseMenu() { animateTo(false); }

	/** 立即关上(行被复用时) */
	void closeMenu() {
		if (animator != null) animator.cancel();
		open = false;
		setOffset(0);
	}

	private void animateTo(boolean toOpen) {
		open = toOpen;
		// Cancelling first keeps two animators from fighting. The new one starts from the current
		// offset, so a half-dragged row finishes smoothly.
		if (animator != null) animator.cancel();
		animator = ValueAnimator.ofFloat(offset, toOpen ? getMenuWidth() : 0);
		// The list adapter passes null interpolators, and with null ValueAnimator runs linearly.
		animator.setInterpolator(toOpen ? openInterpolator : closeInterpolator);
		animator.addUpdateListener(a -> setOffset((Float) a.getAnimatedValue()));
		animator.setDuration(200).start();
	}
}
