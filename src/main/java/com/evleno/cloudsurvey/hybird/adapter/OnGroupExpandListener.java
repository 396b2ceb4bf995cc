/*
 * Callback told the position of a group when that group is expanded.
 */
package com.evleno.cloudsurvey.hybird.adapter;

public interface OnGroupExpandListener {
	void onGroupExpand(int groupPosition);
}
