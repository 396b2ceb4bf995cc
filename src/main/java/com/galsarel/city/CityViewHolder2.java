package com.galsarel.city;

import android.widget.TextView;

/**
 * Holder for one row of the city list, keyed to the adapter that created it.
 */
class CityViewHolder2 {
	
	final CityNameAdapter adapter;
	
	CityViewHolder2(CityNameAdapter adapter){
		this.adapter = adapter;
	}
	
	TextView label;
}
