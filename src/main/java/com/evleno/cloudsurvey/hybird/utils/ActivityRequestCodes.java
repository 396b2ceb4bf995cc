package com.evleno.cloudsurvey.hybird.utils;

import android.app.Activity;

import com.evleno.cloudsurvey.hybird.camera.CameraHelper;

/** 为上传附件取图: 拍照结果以请求码 10101 回到页面, 照片路径在 capturedImagePath */
public class ActivityRequestCodes {

	public static String capturedImagePath;
	private static ActivityRequestCodes instance;

	public static ActivityRequestCodes getInstance() {
		if (instance == null) instance = new ActivityRequestCodes();
		return instance;
	}

	/** 还能加 max 张时拍一张 */
	public void pickImages(Activity activity, int max) {
		if (max > 0) capturedImagePath = CameraHelper.getInstance(activity).capture(activity);
	}
}
