/*
 * The two calls bracket a single drag, and index names the grabbed corner.
 */
package com.galsarel.ImageDragZoomTest;

/**
 * Corner drag callbacks: onProgress when a corner is grabbed, onProgressEnd when it is let go.
 */
public interface ProgressListener {
	void onProgress(int index);

	void onProgressEnd();
}
