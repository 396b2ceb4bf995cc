/*
 * Holds the location icon and name label of one CurrentCityAdapter cell, so a recycled cell can be
 * rebound directly.
 */
package com.galsarel.city;

import android.widget.ImageView;
import android.widget.TextView;

class CurrentCityViewHolder {
    ImageView locationIcon;
    TextView nameView;
    final CurrentCityAdapter adapter;

    CurrentCityViewHolder(CurrentCityAdapter adapter) {
        this.adapter = adapter;
    }
}
