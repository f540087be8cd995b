/*
 * Stand-in for OpenCV's Android org.opencv.android.JavaCameraView (the Android camera classes are
 * not in the served OpenCV package; no camera device here): the camera's frames are the image
 * files of the folder named by the system property "opencv.camera.frames" (none by default: the
 * camera then starts and shows nothing), read in name order as RGBA and handed out in a steady
 * loop by a camera thread.
 */
package org.opencv.android;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class JavaCameraView extends CameraBridgeViewBase {

    private static final String TAG = "JavaCameraView";
    /** System property naming the folder whose image files are the camera's frames. */
    public static final String FRAMES_PROPERTY = "opencv.camera.frames";
    /** Frame size the camera reports when it has no frames. */
    private static final int DEFAULT_WIDTH = 640;
    private static final int DEFAULT_HEIGHT = 480;
    private static final long FRAME_INTERVAL_MS = 50;
    private static final long STOP_WAIT_MS = 5000;

    private final Object lock = new Object();
    private Thread cameraThread;
    private volatile boolean running;
    private volatile boolean started;

    public JavaCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts the camera thread; the listener hears of the start before this returns, as with the camera. */
    @Override
    public void enableView() {
        List<Mat> frames;
        Thread thread;
        synchronized (lock) {
            if (cameraThread != null) {
                return;
            }
            running = true;
            started = true;
            frames = readFrames();
            thread = new Thread(() -> runCamera(frames), "CameraThread");
            thread.setDaemon(true);
            cameraThread = thread;
        }
        CvCameraViewListener2 listener = mListener;
        if (listener != null) {
            listener.onCameraViewStarted(frames.isEmpty() ? DEFAULT_WIDTH : frames.get(0).cols(),
                    frames.isEmpty() ? DEFAULT_HEIGHT : frames.get(0).rows());
        }
        thread.start();
    }

    @Override
    public void disableView() {
        Thread thread;
        synchronized (lock) {
            thread = cameraThread;
            if (thread == null) {
                return;
            }
            running = false;
            cameraThread = null;
            lock.notifyAll();
        }
        if (thread != Thread.currentThread()) {
            try {
                thread.join(STOP_WAIT_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        CvCameraViewListener2 listener = mListener;
        if (started && listener != null) {
            started = false;
            listener.onCameraViewStopped();
        }
    }

    private void runCamera(List<Mat> frames) {
        CvCameraViewListener2 listener;
        int next = 0;
        while (running) {
            listener = mListener;
            if (!frames.isEmpty() && listener != null) {
                // The Mat the listener answers is dropped and nothing is drawn, unlike OpenCV,
                // which shows it on the view.
                listener.onCameraFrame(new Frame(frames.get(next).clone()));
                next = (next + 1) % frames.size();
            }
            synchronized (lock) {
                if (running) {
                    try {
                        lock.wait(FRAME_INTERVAL_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }
    }

    private static List<Mat> readFrames() {
        List<Mat> frames = new ArrayList<>();
        String folder = System.getProperty(FRAMES_PROPERTY);
        File[] files = folder == null ? null : new File(folder).listFiles(File::isFile);
        if (files == null) {
            Log.i(TAG, "no frame folder (" + FRAMES_PROPERTY + "=" + folder + "): the camera shows nothing");
            return frames;
        }
        Arrays.sort(files);
        for (File file : files) {
            Mat bgr = Imgcodecs.imread(file.getPath(), Imgcodecs.IMREAD_COLOR);
            if (bgr.empty()) {
                continue;
            }
            Mat rgba = new Mat();
            Imgproc.cvtColor(bgr, rgba, Imgproc.COLOR_BGR2RGBA);
            bgr.release();
            frames.add(rgba);
        }
        Log.i(TAG, frames.size() + " frames from " + folder);
        return frames;
    }

    /** A frame in RGBA. */
    private static final class Frame implements CvCameraViewFrame {
        private final Mat rgba;

        Frame(Mat rgba) {
            this.rgba = rgba;
        }

        @Override
        public Mat rgba() {
            return rgba;
        }
    }
}
