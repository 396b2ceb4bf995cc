/*
 * Pairs a row's TextView with the adapter that owns the row.
 */
package com.galsarel.city;

import android.widget.TextView;

/**
 * Holder for one row of the city list, keyed to the adapter that created it.
 */
class CityNameViewHolder {
	
	final CityNameAdapter adapter;
	
	CityNameViewHolder(CityNameAdapter adapter){
		this.adapter = adapter;
	}
	
	TextView label;
}
