/*
 * Decodes image files at a reduced power-of-two scale and saves bitmaps as JPEG files. A failed
 * save is logged through LogUtils instead of being thrown.
 */
package com.evleno.cloudsurvey.hybird.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** 读图(缩到边长约 480 像素内)和存 JPEG */
public class BitmapUtils {

	public static Bitmap decodeBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight, so no pixel memory is used before the
		// sample size is chosen.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= 480) sample *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 以 JPEG(质量 quality)写到 dir/fileName, 目录不存在时先建 */
	public static void saveBitmap(Bitmap bitmap, String dir, String fileName, int quality) {
		File file = new File(dir, fileName);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, Math.min(quality, 100), out); // 调用处传 200
		} catch (IOException e) {
			LogUtils.error("BitmapUtils", "保存图片失败: " + file + " " + e);
		}
	}
}
