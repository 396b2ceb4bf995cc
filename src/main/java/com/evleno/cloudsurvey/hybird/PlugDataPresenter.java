/*
 * Creates an FxtDataView with itself as the view's listener and exposes that view for embedding.
 * The view calls back here in one of two ways. onBack resets the ItemCallback. onDone turns the
 * chosen JSON levels, plus any typed text, into a PropertyObject. The drawable getters only supply
 * images the view uses for its look. setListener must be called before the view can finish or go
 * back, because the callback is used without a null check.
 */
package com.evleno.cloudsurvey.hybird;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.evleno.cloudsurvey.hybird.callback.ItemCallback;
import com.evleno.cloudsurvey.hybird.vo.PropertyObject;
import com.evleno.cloudsurvey.plug.FxtDataView;
import com.evleno.cloudsurvey.plug.listener.PlugListener;

import org.json.JSONArray;

/**
 * The create form's property page: FxtDataView (project, building, floor and house with live
 * search), whose chosen chain goes back to the form as a PropertyObject.
 */
public class PlugDataPresenter implements PlugListener {
	/**
	 * Index i is the JSON key read for level i: 0 project, 1 building, 2 floor, 3 house.
	 */
	private static final String[] KEYS = {"projectname", "buildingname", "floorno", "housename"};
	private final FxtDataView dataView;
	private ItemCallback callback;

	public PlugDataPresenter(Activity activity) {
		dataView = new FxtDataView(activity);
		dataView.setPlugLister(this);
	}

	public View getDataView() {
		return dataView;
	}

	public void setListener(ItemCallback callback) {
		this.callback = callback;
	}

	public void refresh() {
		dataView.showInput();
	}

	public void setCityId(int cityId) {
		dataView.setCityId(cityId);
	}

	@Override
	public void onBack() {
		callback.reset();
	}

	/**
	 * items holds the chosen levels in order; input, when given, is typed in for the next level.
	 */
	@Override
	public void onDone(JSONArray items, String input) {
		// A slot stays null when its level was neither chosen nor typed.
		String[] names = new String[4];
		try {
			for (int i = 0; i < items.length() && i < 4; i++) {
				names[i] = items.getJSONObject(i).getString(KEYS[i]);
			}
			// Typed text fills the first level after the chosen ones and is dropped when four are
			// chosen. For example, two items and input " 12 " give names[2] = "12", floor 12 and
			// house null.
			if (input != null && items.length() < 4) {
				names[items.length()] = input.trim();
			}
			// An empty or missing floor becomes 0. Non-numeric floor text throws
			// NumberFormatException, which is caught below, so the callback is not called.
			int floor = names[2] == null || names[2].length() == 0 ? 0 : Integer.parseInt(names[2]);
			callback.onItemsLoaded(items, new PropertyObject(names[0], names[1], floor, names[3]));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getDeleteBackground() {
		return R.drawable.fxt_plug_delete;
	}

	@Override
	public int getTitleImage() {
		return R.drawable.fxt_plug_title;
	}

	@Override
	public int getBackImage() {
		return R.drawable.fxt_plug_back;
	}

	@Override
	public int getHintBackground() {
		return R.drawable.fxt_plug_hint;
	}

	@Override
	public int getDoneBackground() {
		return R.drawable.fxt_plug_done;
	}

	@Override
	public int getSelectedBackground() {
		return R.drawable.fxt_plug_selected;
	}

	@Override
	public int getLoadingImage() {
		return R.drawable.fxt_plug_loading;
	}

	@Override
	public void onTitleBarCreated(RelativeLayout titleBar) {
	}
}
