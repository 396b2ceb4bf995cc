/*
 * Closes FxtCityActivity on click, ignoring any tap that ClickThrottle reports as coming too soon
 * after the last one.
 */
package com.galsarel.proimageActivity;

import android.view.View;

import com.galsarel.util.ClickThrottle;

class CloseClickListener implements View.OnClickListener {
    final FxtCityActivity activity;

    CloseClickListener(FxtCityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (ClickThrottle.isRapidCall()) {
            return;
        }
        activity.finish();
    }
}
