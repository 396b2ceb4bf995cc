package com.galsarel.proimageActivity;

import com.galsarel.city.LetterSelectListener;

/**
 * Jumps the city list to a tapped index letter; letters with no entry in letterPositions are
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
        if (activity.cityAdapter.letterPositions.get(letter) != null) {
            int position = activity.cityAdapter.letterPositions.get(letter);
            activity.cityList.setSelection(position);
        }
    }
}
