package com.dortetix.gate.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dortetix.gate.AlarmReceiver;

/**
 * Logs an uncaught crash, sets the com.dortetix.startapp alarm (AlarmReceiver relaunches the gate
 * app on it) and hands the crash on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    /**
     * Five seconds from the crash to the relaunch broadcast; RTC_WAKEUP lets the alarm fire even
     * while the device sleeps.
     */
    private static final int RESTART_DELAY_MS = 5000;
    private static CrashHandler instance;

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        // The application context is kept so the singleton holds no activity.
        mContext = context.getApplicationContext();
        // A second init keeps the first handler it found, so a crash is never handed to itself.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
        Intent intent = new Intent(mContext, AlarmReceiver.class).setAction("com.dortetix.startapp");
        // FLAG_CANCEL_CURRENT cancels any earlier restart intent, so repeated crashes leave only
        // the latest one live.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + RESTART_DELAY_MS, pendingIntent);
        // With no previous handler, nothing here ends the process; only the alarm is set.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
