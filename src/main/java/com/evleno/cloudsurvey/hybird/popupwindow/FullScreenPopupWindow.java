/*
 * Wraps a caller-supplied view in a focusable, full-screen popup with a translucent background
 * that closes when touched outside.
 */
package com.evleno.cloudsurvey.hybird.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

public class FullScreenPopupWindow extends PopupWindow {

	/**
	 * Takes an Activity because getWindowManager is called on it. popupView becomes the content
	 * unchanged.
	 */
	public FullScreenPopupWindow(Activity context,View popupView) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int mScreenHeight = context.getWindowManager().getDefaultDisplay().getHeight();
		int mScreenWidth = context.getWindowManager().getDefaultDisplay().getWidth();
		setContentView(popupView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0x24000000));

	}

}
