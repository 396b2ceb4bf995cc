/*
 * FxtOutView.run calls onDone once its wound-back count reaches zero.
 */
package com.galsarel.ImageDragZoomTest;

/**
 * Told once the cancel animation has wound the outline back.
 */
public interface DoneListener {
	void onDone();
}
