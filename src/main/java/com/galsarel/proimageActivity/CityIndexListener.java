package com.galsarel.proimageActivity;

import com.galsarel.city.LetterSelectListener;

/**
 * Jumps the city list to a tapped index letter; letters with no entry in sectionIndex are
 * ignored.
 */
class CityIndexListener implements LetterSelectListener {
    final FxtCityActivity activity;

    CityIndexListener(FxtCityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLetterSelected(String letter) {
        // Checks for null before unboxing, so a missing letter cannot throw.
        if (activity.cityAdapter.sectionIndex.get(letter) != null) {
            int position = (Integer) activity.cityAdapter.sectionIndex.get(letter);
            activity.cityList.setSelection(position);
        }
    }
}
