/*
 * Callback pair for a confirm or cancel choice, one method each.
 */
package com.evleno.cloudsurvey.hybird.callback;

public interface ConfirmCallback {
	/**
	 * 确定事件
	 */
	void onConfirm();

	/**
	 * 取消事件
	 */
	void onCancel();

}
