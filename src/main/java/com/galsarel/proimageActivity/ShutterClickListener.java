/*
 * Takes a picture through the activity's camera preview on each click, but only while its
 * recognitionIdle flag is true; other clicks are ignored.
 */
package com.galsarel.proimageActivity;

import android.view.View;

class ShutterClickListener implements View.OnClickListener {

    final FxtCameraActivity activity;

    ShutterClickListener( FxtCameraActivity activity ) {

        this.activity = activity;
    }

    @Override
    public void onClick( View v ) {

        if ( activity.recognitionIdle ) {
            activity.cameraPreview.takePicture();
        }
    }
}
