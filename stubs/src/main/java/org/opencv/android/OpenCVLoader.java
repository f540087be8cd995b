/*
 * Stand-in for OpenCV's Android org.opencv.android.OpenCVLoader (the Android camera and loader
 * classes are not in the served OpenCV package): loads the served native OpenCV library
 * (org.bytedeco:opencv) instead of the one packaged in an app or an OpenCV Manager.
 */
package org.opencv.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.opencv.opencv_java;

public class OpenCVLoader {

    private static final String TAG = "OpenCVLoader";
    private static Boolean sLoaded;

    private OpenCVLoader() {
    }

    /** Loads the native library; answers whether it is loaded. */
    public static synchronized boolean initDebug() {
        if (sLoaded == null) {
            try {
                Loader.load(opencv_java.class);
                sLoaded = true;
            } catch (Throwable e) {
                Log.e(TAG, "OpenCV native library not loaded", e);
                sLoaded = false;
            }
        }
        return sLoaded;
    }

    /**
     * Loads the library (no OpenCV Manager is asked, whatever the version) and tells the callback
     * the outcome on the main thread.
     */
    public static boolean initAsync(String version, Context context, LoaderCallbackInterface callback) {
        int status = initDebug() ? LoaderCallbackInterface.SUCCESS : LoaderCallbackInterface.INIT_FAILED;
        new Handler(Looper.getMainLooper()).post(() -> callback.onManagerConnected(status));
        // Always true here; OpenCV's answers whether the OpenCV Manager service could be bound.
        return true;
    }
}
