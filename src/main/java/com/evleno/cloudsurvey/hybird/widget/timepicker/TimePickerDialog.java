/*
 * Builds a dialog in code with a DatePicker, a 24-hour TimePicker and cancel and ok buttons, and
 * reports the picked moment through a TimePickerListener. show(anchor) runs init before showing,
 * so the pickers exist. Both buttons route to onClick, which tells them apart by identity.
 */
package com.evleno.cloudsurvey.hybird.widget.timepicker;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

/** 日期+时间选择对话框: 确定回调 onTimeSet, 取消回调 onTimeCancel */
public class TimePickerDialog extends Dialog implements View.OnClickListener {

	private DatePicker datePicker;
	private TimePicker timePicker;
	private Button okButton;
	private TimePickerListener listener;

	public TimePickerDialog(Activity activity, int theme) {
		super(activity, theme);
	}

	/** 建立选择器(初始为当前时间), 只建一次 */
	public void init() {
		// This guard stops a rebuild, so later shows keep the previous picks instead of resetting
		// to now.
		if (datePicker != null) return;
		LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		datePicker = new DatePicker(getContext());
		timePicker = new TimePicker(getContext());
		timePicker.setIs24HourView(true);
		root.addView(datePicker);
		root.addView(timePicker);
		LinearLayout buttons = new LinearLayout(getContext());
		Button cancel = new Button(getContext());
		cancel.setText("取消");
		okButton = new Button(getContext());
		okButton.setText("确定");
		// Zero width with weight 1 splits the row evenly between the two buttons.
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(okButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		cancel.setOnClickListener(this);
		okButton.setOnClickListener(this);
		setContentView(root);
	}

	public void setTimePickerListener(TimePickerListener listener) {
		this.listener = listener;
	}

	/** 从 anchor 所在页面弹出 */
	public void show(View anchor) {
		init();
		show();
	}

	@Override
	public void onClick(View v) {
		// The dialog closes on either button, even when no listener is set.
		dismiss();
		if (listener == null) return;
		if (v == okButton) {
			// DatePicker months are 0-based, so +1 gives 1-12; March arrives as 3.
			listener.onTimeSet(datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth(),
					timePicker.getHour(), timePicker.getMinute());
		} else {
			listener.onTimeCancel();
		}
	}
}
