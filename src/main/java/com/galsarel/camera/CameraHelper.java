/*
 * Calls Camera.open with no id, which picks the first back-facing camera, and turns its
 * RuntimeException into null.
 */
package com.galsarel.camera;

import android.app.Activity;
import android.hardware.Camera;

public class CameraHelper {

    /**
     * Opens the back camera; null when the device has none or another app holds it.
     */
    public static Camera openCamera(Activity activity) {
        try {
            return Camera.open();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
