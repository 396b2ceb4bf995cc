/*
 * Turns one NV21 preview frame into an upright bitmap and finds the document's corners in the
 * background. It reports the outcome by what-code to the activity's handler: 202 for a valid quad,
 * 204 for an invalid one and 205 for any exception. The frame and the corners are left in
 * cachedBitmap and points for the handler to use.
 */
package com.galsarel.proimageActivity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;

import com.galsarel.util.ImageUtils;
import com.galsarel.util.PerspectiveUtils;

class PreviewToBitmapTask extends AsyncTask<Void, Void, Void> {
    final FxtCameraActivity activity;
    private byte[] data;

    PreviewToBitmapTask(FxtCameraActivity activity, byte[] data) {
        super();
        this.activity = activity;
        this.data = data;
    }

    protected Void processPreview(Void... params) {
        try {
            Camera.Size size = activity.camera.getParameters().getPreviewSize(); // 获取预览大小
            final int w = size.width; // 宽度
            final int h = size.height;
            final YuvImage image = new YuvImage(data, ImageFormat.NV21, w, h, null);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // The frame goes through a JPEG round trip at quality 100 because YuvImage gives no
            // direct Bitmap.
            image.compressToJpeg(new Rect(0, 0, w, h), 100, os);

            byte[] tmp = os.toByteArray();
            Bitmap bmp = BitmapFactory.decodeByteArray(tmp, 0, tmp.length);

            Matrix matrix = new Matrix();
            // The 90° rotation swaps width and height; for a 1280x720 preview on a 1920-pixel-tall
            // screen, 1280 < 1920, so the frame is also doubled, giving 1440x2560 before
            // scaleBitmap sizes it against the screen.
            matrix.setRotate(90);

            if (bmp.getWidth() < activity.screenHeight) {
                matrix.postScale(2, 2);
            }

            Bitmap rotaBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            ImageUtils.recycleBitmap(bmp);
            // The previous frame is recycled before being replaced, so only one cached frame is
            // kept.
            ImageUtils.recycleBitmap(activity.cachedBitmap);
            activity.cachedBitmap = ImageUtils.scaleBitmap(rotaBitmap, activity.screenWidth, activity.screenHeight);
            // copy with true gives a mutable ARGB_8888 bitmap.
            activity.cachedBitmap = activity.cachedBitmap.copy(Bitmap.Config.ARGB_8888, true);

            activity.points = PerspectiveUtils.findDocumentCorners(activity.cachedBitmap, null);
            if (!PerspectiveUtils.isValidQuad(activity.points, activity.cachedBitmap)) {
                activity.handler.sendEmptyMessage(204);
                return null;
            }
        } catch (Exception e) {
            // Any failure, including camera parameters that cannot be read, ends in 205 and not in
            // a crash.
            activity.handler.sendEmptyMessage(205);
            return null;
        }

        // Reached only when the quad passes isValidQuad.
        activity.handler.sendEmptyMessage(202);
        return null;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return processPreview(params);
    }
}
