package com.dortetix.gate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dortetix.gate.activity.GateActivity;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    private final GateApplication app = GateApplication.getInstance();
    private final ShadowApplication shadowApp = shadowOf(app);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /**
     * The first scheduled alarm whose pending intent carries this action, or null if none does.
     */
    private ScheduledAlarm alarm(String action) {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    private void fire(String action) {
        alarms.fireAlarm(alarm(action));
        // The receiver's work is posted to the main looper, so it runs only when the looper idles.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stores the daily update time as the time of day the given minutes from now. */
    private void updateAt(int minutesFromNow) {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, minutesFromNow);
        app.getSharedPreferences(GateApplication.LOCALDATANAME, Context.MODE_PRIVATE).edit()
                .putInt(GateApplication.UPDATEHOURINT, at.get(Calendar.HOUR_OF_DAY))
                .putInt(GateApplication.UPDATEMINUTEINT, at.get(Calendar.MINUTE)).commit();
    }

    @Test
    public void updateKeepAliveAndCrashAlarmsDoTheirWork() throws Exception {
        long now = System.currentTimeMillis();
        updateAt(90);
        app.setUpdateAlarmOneDay();
        app.keepAliveAlarm();
        // The stored time keeps only hours and minutes, so the trigger can be up to a minute off:
        // 90 min = 5,400,000 ms ± 61,000.
        assertEquals(90 * 60000, alarm("com.dortetix.checkupdate").getTriggerAtMs() - now, 61000);
        assertEquals(3 * 60000, alarm("com.dortetix.keepalive").getTriggerAtMs() - now, 5000);

        // A time already passed today is the next day's.
        updateAt(-60);
        fire("com.dortetix.checkupdate");
        Intent relaunch = shadowApp.getNextStartedActivity();
        assertEquals(GateActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue(relaunch.getBooleanExtra("checkupdate", false));
        // A time 60 minutes ago today falls 24 h − 1 h = 23 h = 82,800,000 ms from now.
        assertEquals("update alarm set again", 23 * 3600000, alarm("com.dortetix.checkupdate").getTriggerAtMs() - now, 61000);

        fire("com.dortetix.keepalive");
        assertEquals(MyService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        assertNotNull("keep-alive alarm set again", alarm("com.dortetix.keepalive"));

        // The uncaught exception on another thread is what schedules the startapp alarm fired
        // below.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("crash");
        });
        crashing.start();
        crashing.join();
        fire("com.dortetix.startapp");
        relaunch = shadowApp.getNextStartedActivity();
        assertEquals(GateActivity.class.getName(), relaunch.getComponent().getClassName());
        // Unlike the update alarm's relaunch, the crash relaunch carries no checkupdate extra.
        assertFalse(relaunch.hasExtra("checkupdate"));
    }
}
