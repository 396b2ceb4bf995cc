/*
 * On every shake, sets the camera activity's awaitingOutput flag to true and does nothing else.
 */
package com.galsarel.proimageActivity;

import com.galsarel.util.OnShakeListener;

class CameraCallback implements OnShakeListener {

    final FxtCameraActivity activity;

    CameraCallback( FxtCameraActivity activity ) {

        this.activity = activity;
    }

    @Override
    public void onShake() {

        activity.awaitingOutput = true;
    }
}
