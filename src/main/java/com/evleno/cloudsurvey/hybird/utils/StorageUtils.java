/*
 * Returns usable space in whole megabytes. Integer division drops the remainder, so 1.9 MB reports
 * as 1 and anything under 1 MB reports as 0.
 */
package com.evleno.cloudsurvey.hybird.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/** 照片存储处的可用空间 */
public class StorageUtils {

	/** 可用空间(MB): 有外部存储时为外部存储, 否则为应用数据区 */
	public static long getAvailableMb(Context context) {
		File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? Environment.getExternalStorageDirectory() : context.getFilesDir();
		return dir.getUsableSpace() / (1024 * 1024);
	}
}
