/*
 * Receives results from DialogHelper. Every dialog given a callback also reports onDismiss when it
 * closes, whatever closed it.
 */
package com.evleno.cloudsurvey.hybird.utils.dialog;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.HashMap;

/** DialogHelper 对话框的结果回调; id 为显示对话框时传入的编号, tag 为传入的附带数据 */
public interface DialogCallback {
	/** 列表/单选: 选中第 position 项 */
	void onItemSelected(int id, int position, String text, Object tag);

	/** 单选/多选框中输入的新选项: id 为 BUTTON_POSITIVE(单选) 或 BUTTON_NEGATIVE(多选, tag 为已勾选项) */
	void onDialogInput(int id, String text, Object tag);

	/** 多选确定: 勾选的文字, 及 位置->文字 */
	void onDialogListResult(int id, ArrayList<String> texts, HashMap<Integer, String> checked, Object tag);

	/**
	 * type is OK only for BUTTON_POSITIVE and CANCEL for any other button.
	 */
	void onDialogButton(int id, DialogButtonType type, Object tag);

	void onDismiss(DialogInterface dialog);
}
