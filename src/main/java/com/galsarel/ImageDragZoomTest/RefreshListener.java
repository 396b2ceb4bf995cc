/*
 * Has one no-argument method, so a lambda or method reference can implement it.
 */
package com.galsarel.ImageDragZoomTest;

/**
 * Told once the outline animation has closed in on the detected corners.
 */
public interface RefreshListener {
	void onRefresh();
}
