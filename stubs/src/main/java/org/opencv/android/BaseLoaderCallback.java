/*
 * Stand-in for OpenCV's Android org.opencv.android.BaseLoaderCallback (the Android camera and
 * loader classes are not in the served OpenCV package): the default answer to a load outcome,
 * which logs a failure.
 */
package org.opencv.android;

import android.content.Context;
import android.util.Log;

public abstract class BaseLoaderCallback implements LoaderCallbackInterface {

    private static final String TAG = "BaseLoaderCallback";

    public BaseLoaderCallback(Context context) {
    }

    @Override
    public void onManagerConnected(int status) {
        // Only logs here; OpenCV's class shows an error dialog.
        if (status != SUCCESS) {
            Log.e(TAG, "OpenCV loading failed, status " + status);
        }
    }
}
