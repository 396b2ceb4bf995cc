/*
 * Created per row with that row's position. On a tap it looks up the row's FxtCityBean in the
 * adapter and asks the activity to load the city by name.
 */
package com.galsarel.city;

import android.view.View;

import com.galsarel.bean.FxtCityBean;
import com.galsarel.proimageActivity.FxtCityActivity;
import com.galsarel.util.ClickThrottle;

/**
 * Opens the tapped city in the hosting activity; the adapter's context must be a FxtCityActivity
 * or the cast fails.
 */
class CityNameClickListener implements View.OnClickListener {
	final CityNameAdapter adapter;
	private final int position;
	
	CityNameClickListener(CityNameAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// Repeated taps within the throttle window are dropped so one city is loaded per tap.
		if (!ClickThrottle.isRapidCall()) {
			FxtCityActivity context = ((FxtCityActivity) this.adapter.context);
			// adapter.cities is read at tap time, so the stored position must still index it then.
			context.loadCityByName(((FxtCityBean) adapter.cities.get(position)).getName());
		}
	}

}
