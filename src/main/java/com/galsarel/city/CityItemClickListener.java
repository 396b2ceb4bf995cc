/*
 * Click handler for one city row. It returns at once when ClickThrottle reports a rapid repeat.
 * Otherwise it casts the adapter's context to FxtCityActivity and asks it to load the name of the
 * FxtCityBean at the stored position.
 */
package com.galsarel.city;

import android.view.View;

import com.galsarel.bean.FxtCityBean;
import com.galsarel.proimageActivity.FxtCityActivity;
import com.galsarel.util.ClickThrottle;

class CityItemClickListener implements View.OnClickListener {
    final CityListAdapter adapter;
    private final int position;

    CityItemClickListener(CityListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        if (ClickThrottle.isRapidCall()) {
            return;
        }
        ((FxtCityActivity) adapter.context)
                .loadCityByName(((FxtCityBean) adapter.cities
                        .get(position)).getName());
    }
}
