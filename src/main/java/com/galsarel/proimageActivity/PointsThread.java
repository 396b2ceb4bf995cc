/*
 * Copies the crop view's four corners into OpenCV points, encodes the bitmap into filePath, and
 * then posts 208 so DivideHandler can build the OCR request. Both fields are set before the
 * message is sent because the handler reads them. getCorners must return at least four points or
 * indexing throws.
 */
package com.galsarel.proimageActivity;

import android.content.Context;
import android.graphics.Point;

import java.lang.ref.WeakReference;

import com.galsarel.util.StringUtils;

class PointsThread extends Thread {
    WeakReference activityRef;

    public PointsThread(Context activity) {
        activityRef = new WeakReference(activity);
    }

    @Override
    public void run() {
        FxtDivideImgActivity activity = (FxtDivideImgActivity) activityRef.get();
        if (activity == null) {
            return;
        }

        // Android Point corners are converted to the OpenCV Point type that the request builder
        // and cropping code take.
        Point temps[] = activity.cropArea.getCorners();
        activity.corners = new org.opencv.core.Point[4];

        activity.corners[0] = new org.opencv.core.Point(temps[0].x, temps[0].y);
        activity.corners[1] = new org.opencv.core.Point(temps[1].x, temps[1].y);
        activity.corners[2] = new org.opencv.core.Point(temps[2].x, temps[2].y);
        activity.corners[3] = new org.opencv.core.Point(temps[3].x, temps[3].y);

        activity.filePath = StringUtils.encodeBitmap(activity.bitmap);

        activity.handler.sendEmptyMessage(208);
    }
}
