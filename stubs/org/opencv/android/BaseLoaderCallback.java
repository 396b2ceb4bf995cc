// Stand-in for OpenCV's Android BaseLoaderCallback: logs a failed native library load.
package org.opencv.android;

import android.content.Context;
import android.util.Log;

public abstract class BaseLoaderCallback implements LoaderCallbackInterface {
    public BaseLoaderCallback(Context context) {
    }

    @Override
    public void onManagerConnected(int status) {
        // Only logs here, whereas the library shows an error dialog and finishes the activity when
        // loading fails.
        if (status != SUCCESS) Log.e("OpenCVLoader", "OpenCV failed to load, status " + status);
    }
}
