package com.dortetix.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class updateserviceTest {

    @Test
    public void updateBroadcastRelaunchesGateUntilItStarted() throws Exception {
        updateservice service = Robolectric.buildService(updateservice.class).create().get();
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadow = Shadows.shadowOf(app);

        app.sendBroadcast(new Intent("com.gate.update").putExtra("gatestart", false).putExtra("delaytime", 1));
        // Delivers this broadcast on the main looper before the next one is sent.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        app.sendBroadcast(new Intent("com.gate.update").putExtra("gatestart", true));
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent started = null;
        // Polls every 200 ms for up to 50 s, leaving 10 s beyond the 40 s the relaunch is expected
        // to take.
        for (long end = System.currentTimeMillis() + 50_000; started == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(200);
            started = shadow.getNextStartedActivity();
        }
        assertNotNull("relaunch after 40 s", started);
        assertEquals("start.app.main", started.getAction());

        // Private fields are read by name, so renaming relaunching, launchThread or relaunchThread
        // in updateservice breaks these tests.
        Field relaunching = updateservice.class.getDeclaredField("relaunching");
        relaunching.setAccessible(true);
        Thread.sleep(500);
        assertFalse("gatestart true ends the 40 s loop", relaunching.getBoolean(service));
    }

    @Test
    public void destroyEndsTheLaunchLoopsAndTheReceiver() throws Exception {
        ServiceController<updateservice> controller = Robolectric.buildService(updateservice.class).create();
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.gate.update").putExtra("gatestart", false));
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        controller.destroy();

        // Empty only if destroy unregistered every receiver the service registered.
        assertTrue(Shadows.shadowOf(app).getRegisteredReceivers().isEmpty());
        for (String name : new String[] {"launchThread", "relaunchThread"}) {
            Field field = updateservice.class.getDeclaredField(name);
            field.setAccessible(true);
            Thread thread = (Thread) field.get(controller.get());
            // Waits at most 2 s per thread; one still alive after that fails the test.
            thread.join(2000);
            assertFalse(name + " ended", thread.isAlive());
        }
    }
}
