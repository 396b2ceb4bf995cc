/*
 * Has one method, so a lambda can implement it.
 */
package com.evleno.cloudsurvey.plug.listener;

import com.evleno.cloudsurvey.plug.FxtButton;

/**
 * Told when a chip has been laid out, with its width and right edge.
 */
public interface LayoutListener {
	void onButtonAdded(int width, int right, FxtButton button);
}
