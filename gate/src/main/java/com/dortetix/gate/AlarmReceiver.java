/*
 * Turns the app's alarm broadcasts into launches of GateActivity. The update-check action first
 * schedules the next daily check and adds a true "checkupdate" extra. The start action only opens
 * the activity, and any other action is ignored.
 */
package com.dortetix.gate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dortetix.gate.activity.GateActivity;

public class AlarmReceiver extends BroadcastReceiver {
    public AlarmReceiver() {
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            // Reschedules the next day's check before launching, so the daily chain keeps going.
            case "com.dortetix.checkupdate":
                ((GateApplication) context.getApplicationContext()).setUpdateAlarmOneDay();
                context.startActivity(new Intent(context, GateActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("checkupdate",true));
                break;
            case "com.dortetix.startapp":
                context.startActivity(new Intent(context, GateActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
        }
    }

}
