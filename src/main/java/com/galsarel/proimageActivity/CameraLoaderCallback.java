/*
 * Adapts OpenCV's loader callback so that any connection report from the manager sets the camera
 * activity's openCvReady flag to true, whatever status code arrives.
 */
package com.galsarel.proimageActivity;

import android.annotation.SuppressLint;
import android.content.Context;

import org.opencv.android.BaseLoaderCallback;

class CameraLoaderCallback extends BaseLoaderCallback {

    final FxtCameraActivity activity;

    CameraLoaderCallback(
            FxtCameraActivity activity,
            Context context) {

        super( context );
        this.activity = activity;
    }

    @SuppressLint( "NewApi" )
    @Override
    public void onManagerConnected( int i ) {

        activity.openCvReady = true;
    }
}
