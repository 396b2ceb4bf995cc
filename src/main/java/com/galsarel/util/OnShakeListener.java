/*
 * Callback that ShakeDetector calls each time it senses a shake.
 */
package com.galsarel.util;

public interface OnShakeListener {
	
	void onShake();

}
