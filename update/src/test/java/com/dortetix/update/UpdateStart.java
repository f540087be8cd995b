package com.dortetix.update;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

/**
 * Start of the watchdog under Robolectric (not part of the test run):
 * mvn -pl update test -Dtest=UpdateStart -Dstart.seconds=600
 * Creates the service as Android would and prints each relaunch of the gate app it asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateStart {

    @Test
    public void run() throws Exception {
        // Runs for start.seconds, default 300; 600 gives an end 600000 ms from now.
        long end = System.currentTimeMillis() + Long.getLong("start.seconds", 300) * 1000;
        Robolectric.buildService(updateservice.class).create();
        System.out.println("updateservice started");
        ShadowApplication shadow = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        while (System.currentTimeMillis() < end) {
            // Robolectric's main looper runs queued work only when idled, so broadcasts stall
            // without this.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            // Each call takes one intent, so several relaunches print on later passes.
            Intent started = shadow.getNextStartedActivity();
            if (started != null) {
                System.out.println(new java.util.Date() + " relaunch: " + started.getAction());
            }
            Thread.sleep(500);
        }
    }
}
