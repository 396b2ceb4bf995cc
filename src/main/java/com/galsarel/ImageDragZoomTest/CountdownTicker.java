/*
 * Runs one step of FxtCountdownView's countdown by reading and changing that view's
 * package-visible fields directly.
 */
package com.galsarel.ImageDragZoomTest;

/**
 * One countdown tick: draws one more piece of the outline; a listener that stops the view in
 * onStep ends the countdown, the last piece reports onFinish.
 */
class CountdownTicker implements Runnable {
	final FxtCountdownView view;

	CountdownTicker(FxtCountdownView view) {
		this.view = view;
	}

	@Override
	public void run() {
		if (view.stopped) return;
		view.listener.onStep();
		// Checked again because the onStep listener may have stopped the view.
		if (view.stopped) return;
		if (view.currentIndex < view.startPoints.size() - 1) {
			view.currentIndex++;
			view.invalidate();
		} else {
			view.stopped = true;
			view.listener.onFinish();
		}
	}
}
