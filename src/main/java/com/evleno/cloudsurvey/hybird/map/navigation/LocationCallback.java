/*
 * Receives the outcome of one Baidu location fix: either a location with valid coordinates, or a
 * failure.
 */
package com.evleno.cloudsurvey.hybird.map.navigation;

import com.baidu.location.BDLocation;

public interface LocationCallback {
	void onLocationReceived(BDLocation location);

	void onLocationFailed();
}
