/*
 * Animations that CommonDialog plays when it is shown. Slideright moves the view from one full
 * screen width to the right back to its resting place over the given duration.
 */
package com.evleno.cloudsurvey.hybird.widget.dialog.factory;

import android.animation.ObjectAnimator;
import android.view.View;

/** CommonDialog 出现时的动画 */
public enum Effectstype {
	/** 从右侧滑入 */
	Slideright;

	public void start(View view, long duration) {
		ObjectAnimator.ofFloat(view, "translationX", view.getResources().getDisplayMetrics().widthPixels, 0)
				.setDuration(duration).start();
	}
}
