// Stand-in for OpenCV's Android LoaderCallbackInterface.
package org.opencv.android;

public interface LoaderCallbackInterface {
    int SUCCESS = 0;

    void onManagerConnected(int status);
}
