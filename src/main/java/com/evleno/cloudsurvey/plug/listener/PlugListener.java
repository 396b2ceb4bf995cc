/*
 * Falls into two groups. onBack and onDone carry the user's outcome, while the int getters and
 * onTitleBarCreated let the host style the view and receive its title bar.
 */
package com.evleno.cloudsurvey.plug.listener;

import android.widget.RelativeLayout;

import org.json.JSONArray;

/**
 * The host of FxtDataView: it supplies the themed drawables and receives back or the chosen
 * chain (project, building, floor, house JSON items) with any typed text for the next level.
 */
public interface PlugListener {
	void onBack();

	void onDone(JSONArray items, String input);

	int getDeleteBackground();

	int getTitleImage();

	int getBackImage();

	int getHintBackground();

	int getDoneBackground();

	int getSelectedBackground();

	int getLoadingImage();

	void onTitleBarCreated(RelativeLayout titleBar);
}
