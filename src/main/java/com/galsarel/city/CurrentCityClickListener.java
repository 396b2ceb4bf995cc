/*
 * Like the city-list listener, except that adapter.cities holds plain Strings here, so the entry
 * at position is itself the name passed to loadCityByName. Taps inside the throttle window do
 * nothing.
 */
package com.galsarel.city;

import android.view.View;

import com.galsarel.proimageActivity.FxtCityActivity;
import com.galsarel.util.ClickThrottle;

class CurrentCityClickListener implements View.OnClickListener {
    final CurrentCityAdapter adapter;
    private final int position;

    CurrentCityClickListener(CurrentCityAdapter adapter, int position) {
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
