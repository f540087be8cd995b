package com.dortetix.gate;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper (the test's thread) until a condition holds, for work other threads post to it. */
public final class MainLooper {

    private MainLooper() {
    }

    /**
     * Idles first and then checks, so work that other threads posted is run before the condition
     * is judged. Fails the test after 10 s.
     */
    public static void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }
}
