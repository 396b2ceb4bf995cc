/*
 * Drives the camera screen of FxtCameraActivity from two inputs: what-codes posted by the preview
 * task, the upload thread and the screen's views, and network results delivered through the
 * ResponseHandler callbacks keyed by request code. Each callback first gets the activity from a
 * weak reference and returns at once if it is gone. State is shared through the activity's fields:
 * recognitionIdle gates recognition and the city prompt, points and cachedBitmap carry the
 * detected quad and its frame, and mode is set to a request code just before a token is requested.
 * A normal capture runs 202 (outline shown), 206 (loading), 208 (upload or token first), then
 * 10006 in onSuccess.
 */
package com.galsarel.proimageActivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.core.Point;

import com.galsarel.api.NetworkUtil;
import com.galsarel.api.RequestBuilder;
import com.galsarel.api.ResponseHandler;
import com.galsarel.api.ResponseParser;
import com.galsarel.api.TimeUtil;
import com.galsarel.bean.FxtRegionBean;
import com.galsarel.util.PerspectiveUtils;
import com.galsarel.util.PreferenceStore;
import com.galsarel.util.StringUtils;
import com.galsarel.util.ToastUtil;

class CameraHandler extends ResponseHandler {
    /**
     * Held weakly so a late message or network result does not keep a closed activity alive; every
     * callback gets it and returns early when it is null.
     */
    WeakReference activityRef;

    public CameraHandler(Context activity) {
        activityRef = new WeakReference(activity);
    }

    @Override
    protected void onTokenExpired(int requestCode) {
        FxtCameraActivity activity = (FxtCameraActivity) activityRef.get();
        if (activity == null) {
            return;
        }
        // Records which request failed on the old token before asking for a new one; the token
        // reply comes back as 10000 and goes to FxtCameraActivity.handleServerResponse.
        activity.mode = requestCode;
        String body = RequestBuilder.buildAuthBody();
        activity.presenter.requestToken(activity.handler, body);
    }

    @Override
    protected void onMessage(Message message) {
        FxtCameraActivity activity = (FxtCameraActivity) activityRef.get();
        if (activity == null) {
            return;
        }

        if (message.what == 201) {
            // Request code 103 is also used for both FxtOcrActivity launches below.
            Intent intent = new Intent(activity, FxtDivideImgActivity.class);
            activity.startActivityForResult(intent, 103);
        } else if (message.what == 202) {
            // corners found: show the captured frame with its outline
            activity.recognitionIdle = false;

            // Builds new Point objects, so the outline view keeps its own corners even after the
            // next preview frame assigns a new array to activity.points.
            List lvcorners = new ArrayList();
            for (Point item : activity.points) {
                lvcorners.add(new Point(item.x, item.y));
            }
            // Freezes the frame the corners were found in behind the outline, so the quad lines up
            // with the image it came from.
            activity.backgroundImage.setImageBitmap(activity.cachedBitmap);
            activity.backgroundImage.setVisibility(View.VISIBLE);
            activity.drawRectView.setVisibility(View.VISIBLE);
            activity.drawRectView.start(lvcorners, activity.screenWidth, activity.screenHeight, activity.handler);
            activity.drawRectView.requestLayout();
        } else if (message.what == 203) {
            // back to live preview
            activity.recognitionIdle = true;
            // Drops any pending message with what 0 before the preview is reset, so a stale one
            // cannot act after the screen returns to live mode.
            activity.handler.removeMessages(0);
            activity.cameraPreview.reset();

            activity.backgroundImage.setVisibility(View.INVISIBLE);
            activity.drawRectView.setVisibility(View.INVISIBLE);
            activity.drawRectView.finish();

            activity.countdownView.setVisibility(View.INVISIBLE);
            activity.countdownView.reset();
            activity.loadingView.setVisibility(View.INVISIBLE);
            activity.loadingView.reset();
        } else if (message.what == 205) {
            // 205 is posted by PreviewToBitmapTask when frame processing throws; the preview is
            // restarted and the cached frame is freed.
            activity.cameraPreview.reset();

            if (activity.cachedBitmap != null) {
                activity.cachedBitmap.recycle();
                activity.cachedBitmap = null;
                System.gc();
            }
        } else if (message.what == 204) {
            // 204 is posted when the detected quad fails isValidQuad; the frame is freed first,
            // then the preview is reset and the user is prompted with a toast.
            if (activity.cachedBitmap != null) {
                activity.cachedBitmap.recycle();
                activity.cachedBitmap = null;
                System.gc();
            }

            activity.cameraPreview.reset();
            ToastUtil.showToast(activity.getApplicationContext(), "对准房产证");
        } else if (message.what == 206) {
            // Swaps the countdown for the loading view, which is started with the current corners
            // and the handler.
            activity.countdownView.setVisibility(View.INVISIBLE);
            activity.countdownView.reset();
            activity.loadingView.setVisibility(View.VISIBLE);
            activity.loadingView.start(activity.points, activity.handler);
        } else if (message.what == 208) {
            // Without a network the upload is abandoned and 203 is posted to this same handler,
            // returning the screen to live preview.
            if (!NetworkUtil.isNetworkAvailable(activity)) {
                ToastUtil.showToast(activity.getApplicationContext(), "请检查网络是否开启");
                sendEmptyMessage(203);
                return;
            }
            if (TimeUtil.isExpired(activity)) {
                // Marks the upload, whose reply uses request code 10006, as the request pending
                // behind the token refresh.
                activity.mode = 10006;
                String body = RequestBuilder.buildAuthBody();
                activity.presenter.requestToken(activity.handler, body);
            } else {
                // Bitmap encoding and the upload request run on a separate thread; the reply still
                // arrives here as 10006.
                Thread thread = new OcrUploadThread(activity);
                thread.start();
            }
        }
    }

    @Override
    protected void onError(String errorMessage, int requestCode) {
        FxtCameraActivity activity = (FxtCameraActivity) activityRef.get();
        if (activity == null) {
            return;
        }

        // A failed city lookup closes the screen only while recognition is busy; when
        // recognitionIdle is true the error is ignored.
        if (10004 == requestCode && !activity.recognitionIdle) {
            ToastUtil.showToast(activity.getApplicationContext(), "定位城市失败:  " + errorMessage);

            finishAfterDelay(activity);
        } else if (10002 == requestCode) {
            ToastUtil.showToast(activity.getApplicationContext(), "获取模板失败:  " + errorMessage);
            activity.progressBar.setVisibility(View.GONE);
            activity.locatingText.setVisibility(View.GONE);

            // With no city chosen yet there are no templates to work with, so the screen closes;
            // 203 is still posted either way.
            if (StringUtils.isEmpty(PreferenceStore.getChoice(activity)))
                finishAfterDelay(activity);

            sendEmptyMessage(203);
        } else if (10003 == requestCode) {
            ToastUtil.showToast(activity.getApplicationContext(), errorMessage);
            sendEmptyMessage(203);
        } else if (10000 == requestCode) {
            ToastUtil.showToast(activity.getApplicationContext(), "Token获取失败:  " + errorMessage);
            // Recognition is unblocked, but the screen closes only when no city has been chosen
            // before.
            activity.recognitionIdle = true;

            if (StringUtils.isEmpty(PreferenceStore.getChoice(activity)))
                finishAfterDelay(activity);
        } else if (10006 == requestCode) {
            ToastUtil.showToast(activity.getApplicationContext(), errorMessage);
            sendEmptyMessage(203);
        }
    }

    /**
     * The task is posted on this handler, so finish runs on the handler's thread; it holds the
     * context strongly until it runs.
     */
    private void finishAfterDelay(Context context) {
        // activity finish 1.5s后
        postDelayed(new FinishActivityTask(context), 1500);
    }

    @Override
    protected void onResponse(JSONObject json, int requestCode) {
        FxtCameraActivity activity = (FxtCameraActivity) activityRef.get();
        if (activity == null) {
            return;
        }
        try {
            // Only status 0 is handled; the city is read from content.address_detail.city, and any
            // missing key ends in the catch with nothing changed.
            int status = json.getInt("status");
            if (status == 0) {
                JSONObject jsonObj = json.getJSONObject("content");
                JSONObject addjsonObj = jsonObj.getJSONObject("address_detail");
                String locationCity = addjsonObj.getString("city");

                if (StringUtils.isEmpty(locationCity) && !activity.recognitionIdle) {
                    ToastUtil.showToast(activity.getApplicationContext(), "定位城市失败");
                    // Unlike the error path, this finishes immediately rather than after the
                    // delay.
                    activity.finish();
                } else {
                    // The located city is saved first; the 10002 success branch later reads it
                    // back as the chosen city.
                    PreferenceStore.saveLocation(activity, locationCity);

                    if (StringUtils.isEmpty(PreferenceStore.getChoice(activity))) {
                        // With no chosen city, templates are needed, so 10002 is recorded as
                        // pending and a token is requested first.
                        activity.mode = 10002;
                        String body = RequestBuilder.buildAuthBody();
                        activity.presenter.requestToken(activity.handler, body);
                    } else if (!PreferenceStore.getChoice(activity).equals(
                            locationCity)
                            && !PreferenceStore.getRemind(activity).equals(
                            locationCity) && activity.recognitionIdle) {
                        // Saving the remind city keeps the prompt to once per city: with choice A,
                        // located B and remind empty, the prompt shows and remind becomes B; a
                        // later result of B no longer matches the remind test, so no prompt.
                        PreferenceStore.saveRemind(activity, locationCity);
                        ((TextView) activity.cityHintLayout.getChildAt(0)).setText("系统定位到你在" + locationCity + "，需要切换至" + locationCity + "吗？");
                        activity.cityHintLayout.setVisibility(View.VISIBLE);
                        // Recognition stays paused while the switch prompt is visible.
                        activity.recognitionIdle = false;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onSuccess(JSONObject json, int requestCode) {
        FxtCameraActivity activity = (FxtCameraActivity) activityRef.get();
        if (activity == null) {
            return;
        }
        if (10003 == requestCode) {
            // The flag is restored before the isDestroyed check, so it is reset even when the
            // result arrives after the activity is destroyed.
            activity.recognitionIdle = true;

            if (activity.isDestroyed())
                return;

            activity.loadingView.setVisibility(View.INVISIBLE);
            activity.loadingView.reset();
            List data = ResponseParser.parseOcrFields(json, activity);
            Intent intent = new Intent(activity, FxtOcrActivity.class);
            // The cast needs the parsed list to be Serializable at runtime, or putExtra's call
            // fails with ClassCastException.
            intent.putExtra("ocrBeans", (Serializable) data);
            activity.startActivityForResult(intent, 103);
        } else if (10000 == requestCode) {
            FxtCameraActivity.handleServerResponse(json, activity);
        } else if (10002 == requestCode) {
            activity.progressBar.setVisibility(View.GONE);
            activity.locatingText.setVisibility(View.GONE);
            // The city saved from the location result becomes the chosen city, its templates are
            // loaded, and the preview restarts recognition.
            String city = PreferenceStore.getLocation(activity);
            PreferenceStore.saveChoice(activity, city);
            ResponseParser.parseTemplates(json, activity);
            activity.cityButton.setText(city);
            activity.recognitionIdle = true;
            activity.cameraPreview.reset();
        } else if (10006 == requestCode) {
            activity.recognitionIdle = true;

            if (activity.isDestroyed())
                return;

            activity.loadingView.setVisibility(View.INVISIBLE);
            activity.loadingView.reset();
            FxtRegionBean bean = ResponseParser.parseCropResult(json, activity);

            // Crops the document from the cached frame using the returned region and the detected
            // corners before the results screen opens.
            PerspectiveUtils.extractDocument(activity, bean, activity.points, activity.cachedBitmap);

            Intent ocrIntent = new Intent(activity, FxtOcrActivity.class);
            ocrIntent.putExtra("ocrBeans", (Serializable) bean.getItems());
            // The bean's getLeft goes out as matchScale and getCount as usedLogId.
            ocrIntent.putExtra("matchScale", bean.getLeft());
            ocrIntent.putExtra("usedLogId", bean.getCount());
            activity.startActivityForResult(ocrIntent, 103);
        }
    }

}
