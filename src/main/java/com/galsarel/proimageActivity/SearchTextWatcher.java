/*
 * Switches the city screen between the indexed full list and search results as the text changes.
 * Only onTextChanged does any work: empty text restores the list and letter bar, and any other
 * text refills matchedCities through filterCities and then shows either the results or the empty
 * message.
 */
package com.galsarel.proimageActivity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class SearchTextWatcher implements TextWatcher {
    final FxtCityActivity activity;

    SearchTextWatcher(FxtCityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.toString() == null || "".equals(s.toString())) {
            activity.letterView.setVisibility(View.VISIBLE);
            activity.cityList.setVisibility(View.VISIBLE);
            activity.resultList.setVisibility(View.GONE);
            activity.emptyText.setVisibility(View.GONE);
        } else {
            // Cleared before filtering so results from earlier keystrokes do not pile up.
            activity.matchedCities.clear();
            activity.letterView.setVisibility(View.GONE);
            activity.cityList.setVisibility(View.GONE);
            activity.filterCities(s.toString());
            // Checked right after filterCities returns, so this relies on that call filling
            // matchedCities before it returns.
            if (activity.matchedCities.size() <= 0) {
                activity.resultList.setVisibility(View.GONE);
                activity.emptyText.setVisibility(View.VISIBLE);
            } else {
                activity.resultList.setVisibility(View.VISIBLE);
                activity.emptyText.setVisibility(View.GONE);
            }
        }
    }

}
