/*
 * Schedules GEEyeTimerTask objects on the endpoint's inherited timer, firing once after delay ms,
 * or repeatedly every duration ms when duration is positive, and returns the task so its owner can
 * keep it.
 */
package com.dortetix.geservice.service;

class GEEyeEndpoint extends GEEndpoint {

    public GEEyeEndpoint() {
        super();
    }
    public GEEyeTimerTask utilTimerScheduleGate(Object obj, int type, long delay) {
        return this.utilTimerScheduleGate(obj, type, delay, 0);
    }
    public GEEyeTimerTask utilTimerScheduleGate(Object obj, int type, long delay, long duration) {
        GEEyeTimerTask task = new GEEyeTimerTask(obj, type, delay);
        if (duration > 0) {
            timer.schedule(task, delay, duration);
        } else {
            timer.schedule(task, delay);
        }
        return task;
    }

}
