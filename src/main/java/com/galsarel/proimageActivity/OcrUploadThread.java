/*
 * Encodes the cached camera frame and sends the auto-OCR request off the main thread.
 * CameraHandler starts it on 208 when the token is still valid.
 */
package com.galsarel.proimageActivity;

import android.content.Context;

import java.lang.ref.WeakReference;

import com.galsarel.api.RequestBuilder;
import com.galsarel.util.StringUtils;

class OcrUploadThread extends Thread {
    WeakReference activityRef;

    public OcrUploadThread(Context activity) {
        activityRef = new WeakReference(activity);
    }

    @Override
    public void run() {
        FxtCameraActivity activity = (FxtCameraActivity) activityRef.get();
        if (activity == null) {
            return;
        }

        // The encoded frame is kept in activity.token and becomes the first argument of
        // buildOcrBody, together with the detected corners.
        activity.token = StringUtils.encodeBitmap(activity.cachedBitmap);
        String body = RequestBuilder.buildOcrBody(activity.token, activity.points, activity);
        // The response arrives on activity.handler, as 10006 in CameraHandler.
        activity.presenter.requestAutoOcr(activity.handler, body);
    }
}
