/*
 * Schedules GEGateTimerTask objects on the inherited timer, once after delay ms or every duration
 * ms when duration is positive, and returns the task, as GEGateAccount does when it stores the
 * auto-answer timer.
 */
package com.dortetix.geservice.service;

class GEGateEndpoint extends GEEndpoint {

    public GEGateEndpoint() {
        super();
    }
    public GEGateTimerTask utilTimerScheduleGate(Object obj, int type, long delay) {
        return this.utilTimerScheduleGate(obj, type, delay, 0);
    }
    public GEGateTimerTask utilTimerScheduleGate(Object obj, int type, long delay, long duration) {
        GEGateTimerTask task = new GEGateTimerTask(obj, type, delay);
        if (duration > 0) {
            timer.schedule(task, delay, duration);
        } else {
            timer.schedule(task, delay);
        }
        return task;
    }

}
