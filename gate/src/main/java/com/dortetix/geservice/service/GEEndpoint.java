/*
 * Extends the pjsua2 endpoint with one java.util.Timer that runs GETimerTask jobs for the owner
 * passed in, plus a held audio player and logging of transport state changes.
 */
package com.dortetix.geservice.service;

import android.util.Log;

import com.dortetix.gesua2.AudioMediaPlayer;
import com.dortetix.gesua2.Endpoint;
import com.dortetix.gesua2.OnTransportStateParam;

import java.util.Timer;

class GEEndpoint extends Endpoint {


    private final String TAG = getClass().getName();

    public GEEndpoint() {
    }

    /**
     * A single Timer runs every task in turn on one background thread, so a slow onTimer holds
     * back the others.
     */
    protected Timer timer = new Timer();

    private AudioMediaPlayer wavMedia = null;

    public AudioMediaPlayer getWavMedia() {
        return wavMedia;
    }

    public void setWavMedia(AudioMediaPlayer wavMedia) {
        this.wavMedia = wavMedia;
    }

    public void onTransportState(OnTransportStateParam prm) {
        GEEngine.regThread();
        Log.d(TAG, "ep onTransportState = " + prm.getState().toString());
        super.onTransportState(prm);
    }


    public GETimerTask utilTimerSchedule(Object owner, int type, long delay) {
        return utilTimerSchedule(owner, type, delay, 0);
    }

    /**
     * delay and repeat are in milliseconds; a repeat of 0 or below runs the task once.
     */
    public GETimerTask utilTimerSchedule(Object owner, int type, long delay, long repeat) {
        GETimerTask task = new GETimerTask(owner, type, delay);
        if (repeat > 0) {
            timer.schedule(task, delay, repeat);
        } else {
            timer.schedule(task, delay);
        }
        return task;
    }

    /**
     * Stops future runs only; a task that is already running finishes.
     */
    public void utilTimerCancel(GETimerTask task) {
        task.cancel();
    }

    /**
     * Timer tasks owned by the endpoint land here; the engine schedules none on it, so there is
     * nothing to do.
     */
    public void onTimer(OnGETimerParam prm) {
    }


}
