/*
 * Holds the container, section letter label and name label of one CityListAdapter row. A recycled
 * row can then be rebound without searching its children.
 */
package com.galsarel.city;

import android.widget.LinearLayout;
import android.widget.TextView;

class CityViewHolder {
    LinearLayout container;
    TextView letterView;
    TextView nameView;
    final CityListAdapter adapter;

    CityViewHolder(CityListAdapter adapter) {
        this.adapter = adapter;
    }
}
