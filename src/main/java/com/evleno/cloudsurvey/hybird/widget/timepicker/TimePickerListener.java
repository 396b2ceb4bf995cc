package com.evleno.cloudsurvey.hybird.widget.timepicker;

/** TimePickerDialog 的结果 */
public interface TimePickerListener {
	/** 确定: month 从 1 开始 */
	void onTimeSet(int year, int month, int day, int hour, int minute);

	/** 取消键: 不设时间 */
	default void onTimeCancel() {
	}
}
