/*
 * Handles messages and network results for FxtDivideImgActivity, where the crop corners are
 * adjusted by hand. PointsThread fills corners and filePath and then posts 208; that message sends
 * the auto-OCR request, or fetches a token first, and a token success always goes on to the
 * auto-OCR request. Results 10003 and 10006 open FxtOcrActivity, while errors restore the buttons
 * and progress bar and close the screen for the three listed codes.
 */
package com.galsarel.proimageActivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.galsarel.api.RequestBuilder;
import com.galsarel.api.ResponseHandler;
import com.galsarel.api.ResponseParser;
import com.galsarel.api.TimeUtil;
import com.galsarel.bean.FxtRegionBean;
import com.galsarel.util.PerspectiveUtils;
import com.galsarel.util.PreferenceStore;
import com.galsarel.util.ToastUtil;

class DivideHandler extends ResponseHandler {
    WeakReference activityRef;

    public DivideHandler(Context activity) {
        activityRef = new WeakReference(activity);
    }

    @Override
    protected void onTokenExpired(int requestCode) {
        FxtDivideImgActivity activity = (FxtDivideImgActivity) activityRef.get();
        if (activity == null) {
            return;
        }
        // No pending request is recorded here, because the token success branch always resends the
        // auto-OCR request.
        String body = RequestBuilder.buildAuthBody();
        activity.presenter.requestToken(activity.handler, body);
    }

    @Override
    protected void onMessage(Message message) {
        FxtDivideImgActivity activity = (FxtDivideImgActivity) activityRef.get();
        if (activity == null) {
            return;
        }

        // 208 is posted by PointsThread only after corners and filePath are set, and both go into
        // the request body.
        if (message.what == 208) {
            if (TimeUtil.isExpired(activity)) {
                String body = RequestBuilder.buildAuthBody();
                activity.presenter.requestToken(activity.handler, body);
            } else {
                String body = RequestBuilder.buildOcrBody(activity.filePath, activity.corners, activity);
                activity.presenter.requestAutoOcr(activity.handler, body);
            }
        }
    }

    @Override
    protected void onError(String errorMessage, int requestCode) {
        FxtDivideImgActivity activity = (FxtDivideImgActivity) activityRef.get();
        if (activity == null) {
            return;
        }

        // The UI is restored before the code is checked, so even an unlisted error code re-enables
        // the buttons.
        activity.progressBar.setVisibility(View.INVISIBLE);
        activity.setButtonsEnabled(true);

        if (10003 == requestCode) {
            ToastUtil.showToast(activity.getApplicationContext(), errorMessage);
            activity.finish();
        } else if (10000 == requestCode) {
            ToastUtil.showToast(activity.getApplicationContext(), "Token获取失败");
            activity.finish();
        } else if (10006 == requestCode) {
            ToastUtil.showToast(activity.getApplicationContext(), errorMessage);
            activity.finish();
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onSuccess(JSONObject json, int requestCode) {
        FxtDivideImgActivity activity = (FxtDivideImgActivity) activityRef.get();
        if (activity == null) {
            return;
        }
        if (10003 == requestCode) {
            activity.setButtonsEnabled(true);
            activity.progressBar.setVisibility(View.INVISIBLE);

            List data = ResponseParser.parseOcrFields(json, activity);
            Intent intent = new Intent(activity, FxtOcrActivity.class);
            // The busy flag goes out under the isCorrect extra.
            intent.putExtra("isCorrect", activity.busy);
            intent.putExtra("ocrBeans", (Serializable) data);
            activity.startActivityForResult(intent, 103);
        } else if (10000 == requestCode) {
            try {
                String token = json.getJSONObject("data").getString(
                        "accessToken");
                // Stored as the token and the save time in milliseconds joined by a comma.
                PreferenceStore.saveToken(activity, token + ","
                        + System.currentTimeMillis());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String body = RequestBuilder.buildOcrBody(activity.filePath, activity.corners, activity);
            activity.presenter.requestAutoOcr(activity.handler, body);
        } else if (10006 == requestCode) {
            activity.setButtonsEnabled(true);
            activity.progressBar.setVisibility(View.INVISIBLE);

            FxtRegionBean bean = ResponseParser.parseCropResult(json, activity);

            // Same crop step as the camera screen, but using the hand-set corners and this
            // screen's bitmap.
            PerspectiveUtils.extractDocument(activity, bean, activity.corners, activity.bitmap);

            Intent ocrIntent = new Intent(activity, FxtOcrActivity.class);
            ocrIntent.putExtra("ocrBeans", (Serializable) bean.getItems());
            // The bean's getLeft goes out as matchScale and getCount as usedLogId.
            ocrIntent.putExtra("matchScale", bean.getLeft());
            ocrIntent.putExtra("usedLogId", bean.getCount());
            activity.startActivityForResult(ocrIntent, 103);
        }
    }

}
