/*
 * Stand-in for OpenCV's Android org.opencv.android.CameraBridgeViewBase (the Android camera
 * classes are not in the served OpenCV package): a view that hands camera frames to a listener.
 */
package org.opencv.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import org.opencv.core.Mat;

public abstract class CameraBridgeViewBase extends SurfaceView {

    protected volatile CvCameraViewListener2 mListener;
    protected volatile int mCameraIndex;

    public CameraBridgeViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCvCameraViewListener(CvCameraViewListener2 listener) {
        mListener = listener;
    }

    /** Chooses the camera; the stand-in cameras all show the same frames. */
    public void setCameraIndex(int cameraIndex) {
        mCameraIndex = cameraIndex;
    }

    /** Starts the camera: frames go to the listener. */
    public abstract void enableView();

    /** Stops the camera. */
    public abstract void disableView();

    /** One camera frame. */
    public interface CvCameraViewFrame {
        /**
         * Only rgba() here; OpenCV's frame also offers gray().
         */
        Mat rgba();
    }

    /** Receives the camera's start, frames and stop. */
    public interface CvCameraViewListener2 {
        void onCameraViewStarted(int width, int height);

        void onCameraViewStopped();

        /** Answers the frame to show. */
        Mat onCameraFrame(CvCameraViewFrame inputFrame);
    }
}
