// Stand-in for OpenCV's Android OpenCVLoader: initDebug() loads the native library bundled with
// org.openpnp:opencv (nu.pattern.OpenCV.loadLocally) and tells whether it worked.
package org.opencv.android;

import android.util.Log;

public class OpenCVLoader {
    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable t) {
            Log.e("OpenCVLoader", "native OpenCV not loaded", t);
            return false;
        }
    }
}
