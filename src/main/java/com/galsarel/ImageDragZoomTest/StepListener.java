/*
 * CountdownTicker calls onStep on each tick and calls onFinish once, after marking the view
 * stopped.
 */
package com.galsarel.ImageDragZoomTest;

/**
 * Countdown callbacks: onStep on every tick, onFinish once the outline is complete.
 */
public interface StepListener {
	void onStep();

	void onFinish();
}
