/*
 * Passed to onDialogButton: the positive button maps to OK and any other button maps to CANCEL.
 */
package com.evleno.cloudsurvey.hybird.utils.dialog;

/** 对话框按键: OK 为确定键(第一个按钮), CANCEL 为另一个 */
public enum DialogButtonType {
	OK, CANCEL
}
