/*
 * Click handler for one open-city cell. It returns at once when ClickThrottle reports a rapid
 * repeat. Otherwise it casts the adapter's context to FxtCityActivity and loads the String entry
 * at the stored position.
 */
package com.galsarel.city;

import android.view.View;

import com.galsarel.proimageActivity.FxtCityActivity;
import com.galsarel.util.ClickThrottle;

class OpenCityClickListener implements View.OnClickListener {
    final OpenCityAdapter adapter;
    private final int position;

    OpenCityClickListener(OpenCityAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        if (ClickThrottle.isRapidCall()) {
            return;
        }
        ((FxtCityActivity) adapter.context)
                .loadCityByName((String) adapter.cities.get(position));
    }
}
