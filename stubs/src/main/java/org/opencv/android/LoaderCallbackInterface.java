/*
 * Stand-in for OpenCV's Android org.opencv.android.LoaderCallbackInterface (the Android camera
 * and loader classes are not in the served OpenCV package): the outcome of loading OpenCV.
 */
package org.opencv.android;

public interface LoaderCallbackInterface {

    /** OpenCV loaded. */
    int SUCCESS = 0;
    /** OpenCV could not be loaded. */
    int INIT_FAILED = 1;

    void onManagerConnected(int status);
}
