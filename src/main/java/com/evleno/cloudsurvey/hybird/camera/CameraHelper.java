/*
 * One shared instance holds the application context. It starts the camera app with a new output
 * file and turns a returned Uri into a file path. capture returns the path at once, before any
 * photo exists, so the caller must keep that path until the result for request code 10101 arrives.
 */
package com.evleno.cloudsurvey.hybird.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.evleno.cloudsurvey.hybird.config.AppConfig;
import com.evleno.cloudsurvey.hybird.utils.ImageUtils;

import java.io.File;

/**
 * 相机拍照：把照片写到临时目录的新文件，结果以请求码 10101 回到调用的页面。
 */
public class CameraHelper {
    private static CameraHelper instance;
    private Context context;

    private CameraHelper(Context context) {
        this.context = context;
    }

    public static CameraHelper getInstance(Context context) {
        // Only the application context is kept, so the shared instance never holds an activity.
        if (instance == null) {
            instance = new CameraHelper(context.getApplicationContext());
        }
        return instance;
    }

    /** 启动相机，返回照片将写入的文件路径 */
    public String capture(Activity activity) {
        // The current time in milliseconds is part of the name, so each capture gets its own file.
        File file = new File(AppConfig.getTempPhotoDir(context), "camera" + System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, ImageUtils.getFileUri(activity, file));
        // Lets the camera app write to the content Uri given as EXTRA_OUTPUT.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, 10101);
        return file.getAbsolutePath();
    }

    /** 由文件或媒体库的 Uri 得到文件路径 */
    public String getPath(Uri uri, Activity activity) {
        // A file Uri already carries the path; any other scheme is resolved by querying the DATA
        // column through the content resolver.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        String path = null;
        // Null is returned when the query gives no cursor or an empty one. An opened cursor is
        // always closed.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
