/*
 * Shows or hides the soft keyboard for a view and sets the input type and input filters of an
 * EditText. setMaxLength and setDecimalDigits each replace the whole filter array, so after
 * calling both only the later filter is active.
 */
package com.evleno.cloudsurvey.hybird.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/** 软键盘和输入框的输入限制 */
public class KeyboardUtils {

	public static void showKeyboard(Context context, View view) {
		// Focus is requested first because the input method opens for the focused view.
		view.requestFocus();
		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideKeyboard(Context context, View view) {
		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** 字段类型: i 整数, n 小数, 其他(t)为文本 */
	public static void setInputType(String type, EditText editText) {
		// The signed flag lets a leading minus through for both i and n. Any other value,
		// including null, falls back to plain text.
		if ("i".equals(type)) editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
		else if ("n".equals(type)) editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
		else editText.setInputType(InputType.TYPE_CLASS_TEXT);
	}

	public static void setMaxLength(int length, EditText editText) {
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
	}

	/** 小数点后最多 digits 位 */
	public static void setDecimalDigits(final int digits, EditText editText) {
		editText.setFilters(new InputFilter[]{new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// Builds the text as it would read after the edit: the part before dstart, the
				// inserted source range, then the part after dend. With digits 2 and the field
				// holding 3.14, typing 5 at the end gives 3.145, which has three decimals, so the
				// edit is rejected.
				String text = dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length());
				int dot = text.indexOf('.');
				// An empty result drops the change and null keeps it. Only the first dot counts,
				// and text with no dot is never limited.
				return dot >= 0 && text.length() - dot - 1 > digits ? "" : null;
			}
		}});
	}
}
