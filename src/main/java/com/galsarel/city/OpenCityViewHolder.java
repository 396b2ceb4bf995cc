/*
 * Holds the name label of one OpenCityAdapter cell for reuse.
 */
package com.galsarel.city;

import android.widget.TextView;

class OpenCityViewHolder {
    TextView nameView;
    final OpenCityAdapter adapter;

    OpenCityViewHolder(OpenCityAdapter adapter) {
        this.adapter = adapter;
    }
}
