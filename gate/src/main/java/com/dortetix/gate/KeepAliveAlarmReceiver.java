package com.dortetix.gate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Answers the keep-alive alarm: starts MyService again when it is not running, then sets the next
 * keep-alive alarm.
 */
public class KeepAliveAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GateApplication app = (GateApplication) context.getApplicationContext();
        if (!app.isServiceWork(context, MyService.class.getName())) {
            context.startService(new Intent(context, MyService.class));
        }
        app.keepAliveAlarm();
    }
}
