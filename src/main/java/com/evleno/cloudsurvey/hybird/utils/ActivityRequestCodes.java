/*
 * A single shared instance that asks the user where to get images: a list dialog offers camera or
 * album, and the choice is handled in onItemSelected. The limit given to pickImages is kept in a
 * field until the choice arrives. The other dialog callbacks do nothing.
 */
package com.evleno.cloudsurvey.hybird.utils;

import android.app.Activity;
import android.content.DialogInterface;

import com.evleno.cloudsurvey.hybird.camera.CameraHelper;
import com.evleno.cloudsurvey.hybird.utils.dialog.DialogButtonType;
import com.evleno.cloudsurvey.hybird.utils.dialog.DialogCallback;
import com.evleno.cloudsurvey.hybird.utils.dialog.DialogHelper;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 为上传附件取图: 拍照结果以请求码 10101 回到页面, 照片路径在 capturedImagePath;
 * 相册选图结果以请求码 10105 回到页面(Matisse.obtainPathResult 取路径)
 */
public class ActivityRequestCodes implements DialogCallback {

	/**
	 * Set when the camera is chosen, so the page can read the photo once its result arrives.
	 */
	public static String capturedImagePath;
	private static ActivityRequestCodes instance;

	public static ActivityRequestCodes getInstance() {
		if (instance == null) instance = new ActivityRequestCodes();
		return instance;
	}

	private int max;

	/** 还能加 max 张时选来源: 拍一张, 或从相册选至多 max 张 */
	public void pickImages(Activity activity, int max) {
		this.max = max;
		// When there is no room left, max of 0 or less, no dialog appears. The activity is passed
		// as the tag so the callback can get it back.
		if (max > 0) new DialogHelper().showListDialog(activity, 0, new ArrayList<String>(Arrays.asList("拍照", "从相册选择")), this, activity, false);
	}

	@Override
	public void onItemSelected(int id, int position, String text, Object tag) {
		Activity activity = (Activity) tag;
		// Position 0 is the first list entry, the camera; any other position opens the album with
		// the stored limit.
		if (position == 0) capturedImagePath = CameraHelper.getInstance(activity).capture(activity);
		else Matisse.from(activity).choose(MimeType.ofImage()).maxSelectable(max).forResult(10105);
	}

	@Override
	public void onDialogInput(int id, String text, Object tag) {}

	@Override
	public void onDialogListResult(int id, ArrayList<String> texts, HashMap<Integer, String> checked, Object tag) {}

	@Override
	public void onDialogButton(int id, DialogButtonType type, Object tag) {}

	@Override
	public void onDismiss(DialogInterface dialog) {}
}
