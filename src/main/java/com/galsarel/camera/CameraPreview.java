/*
 * Drives a scan loop around a Camera that it neither opens nor releases. surfaceCreated binds the
 * preview, reset starts it and asks for focus, and each focus result requests one preview frame
 * for the activity. Another frame comes only when reset, autoFocus or takePicture is called again.
 */
package com.galsarel.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Shows the live preview; after each focus (or shutter tap) one preview frame goes to the
 * activity, which is the Camera.PreviewCallback.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, Camera.AutoFocusCallback {
    private final Camera camera;
    private final Camera.PreviewCallback frameCallback;

    public CameraPreview(Context context, Camera camera, Handler handler) {
        super(context);
        this.camera = camera;
        // The cast throws ClassCastException unless the context implements Camera.PreviewCallback.
        this.frameCallback = (Camera.PreviewCallback) context;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            // Rotates only the on-screen preview by 90 degrees; the frames handed to the callback
            // are not rotated.
            camera.setDisplayOrientation(90);
        } catch (Exception e) {
            e.printStackTrace();
        }
        reset();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Restarts the preview and scans the next focused frame. Calls after the activity released
     * the camera throw RuntimeException and are ignored, here and below.
     */
    public void reset() {
        try {
            camera.startPreview();
            autoFocus();
        } catch (RuntimeException e) {
        }
    }

    public void autoFocus() {
        try {
            // Without auto focus mode, a frame is requested at once instead of waiting for focus.
            if (Camera.Parameters.FOCUS_MODE_AUTO.equals(camera.getParameters().getFocusMode())) {
                camera.autoFocus(this);
            } else {
                takePicture();
            }
        } catch (RuntimeException e) {
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // The frame is requested whether or not focusing succeeded.
        takePicture();
    }

    /**
     * Hands the next preview frame to the activity.
     */
    public void takePicture() {
        try {
            camera.setOneShotPreviewCallback(frameCallback);
        } catch (RuntimeException e) {
        }
    }
}
