/*
 * Single-method callback that passes a boolean checked state to its listener.
 */
package com.evleno.cloudsurvey.hybird.callback;

public interface CheckCallback {
	public void onChecked(boolean checked);
}
