package com.dortetix.gate;

import com.dortetix.gate.activity.GateActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Start of the gate app under Robolectric (not part of the test run), see the README:
 * mvn -pl gate -am test -Dtest=GateStart -Dsurefire.failIfNoSpecifiedTests=false -Dstart.seconds=600
 * Settings, stored as the app's own settings before it starts: start.number and start.password
 * (the account, as ChangeNumberActivity stores it), start.serial (the serial device, e.g. a
 * pseudo-terminal; by default the start makes one and holds its far end), start.keypad
 * (model_byte, model_sanyi or model_bytecheck), start.face=true (face mode); start.nms (the SIP
 * profile's NMS domain and the notice roots, default http://127.0.0.1:8090, the NMS stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class GateStart {

    @Test
    public void run() throws Exception {
        // Runs for 300 s when start.seconds is unset.
        long end = System.currentTimeMillis() + Long.getLong("start.seconds", 300) * 1000;
        GateApplication app = GateApplication.getInstance();
        store(app, GateApplication.LOCALNAMESAVEKEY, "start.number");
        store(app, GateApplication.LOCALPWDSAVEKEY, "start.password");
        String serial = System.getProperty("start.serial");
        // The app opens "/dev/" + port, so a given path is reached through "..": /dev/pts/3
        // becomes "../dev/pts/3", opened as /dev/../dev/pts/3.
        String port = serial != null ? ".." + new File(serial).getAbsolutePath() : new SerialLine().port();
        app.recordUserinfo(GateApplication.SERIAL_PORT_CHOOSE_KEY, port);
        System.out.println("serial port /dev/" + port);
        store(app, GateApplication.SERIAL_MODEL_CHOOSE_KEY, "start.keypad");
        // Boolean.getBoolean reads the system property, which is false unless it is "true".
        app.recordUserStatus(GateApplication.STATUSFACEMODE, Boolean.getBoolean("start.face"));
        String nms = System.getProperty("start.nms", "http://127.0.0.1:8090");

        // The host comes first, so the activity's binds and starts find their services.
        GateHost host = new GateHost(nms);
        ActivityController<GateActivity> controller = host.startGate(nms);
        System.out.println("GateActivity started");
        while (System.currentTimeMillis() < end) {
            host.step();
            Thread.sleep(100);
        }
        controller.pause().stop().destroy();
    }

    /**
     * Stores the property only when it is set, and leaves the stored setting alone otherwise.
     */
    private static void store(GateApplication app, String key, String property) {
        if (System.getProperty(property) != null) {
            app.recordUserinfo(key, System.getProperty(property));
        }
    }
}
