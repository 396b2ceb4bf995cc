/*
 * Advances FxtDrawRectView's currentStep by one and redraws; it does nothing once the view's
 * finished flag is set.
 */
package com.galsarel.ImageDragZoomTest;

/**
 * Moves the shrinking outline one step closer to the detected corners.
 */
class DrawRectTicker implements Runnable {
	final FxtDrawRectView view;

	DrawRectTicker(FxtDrawRectView view) {
		this.view = view;
	}

	@Override
	public void run() {
		if (view.finished) return;
		view.currentStep++;
		view.invalidate();
	}
}
