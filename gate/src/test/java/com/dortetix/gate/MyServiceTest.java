package com.dortetix.gate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.dortetix.gate.activity.GateActivity;
import com.dortetix.gate.serial.SerialClockUnitl;
import com.dortetix.nms.NmsServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The serial lock bridge, MyService over SerialClockUnitl, on a pseudo-terminal line. */
@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A frame from the lock as it comes on the line: hex text of the frame and its checksum. */
    private static void fromLock(SerialLine line, String frame) throws Exception {
        // Each byte, the checksum too, goes out as two uppercase hex digits.
        StringBuilder hex = new StringBuilder();
        for (byte b : SerialLine.withChecksum(frame)) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        line.send(hex.toString().getBytes(StandardCharsets.US_ASCII));
    }

    private static Intent lastBroadcast(GateApplication app, String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Searches from the newest broadcast.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    private static int count(GateApplication app, String action) {
        int n = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                n++;
            }
        }
        return n;
    }

    /**
     * SerialClockUnitl is one per process and its reader never ends: one left by an earlier test in
     * this JVM would go on reading that test's line.
     */
    private static void forgetSerial() throws Exception {
        // The private static field holding the one instance.
        Field instance = SerialClockUnitl.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void bridgesTheLockLine() throws Exception {
        final GateApplication app = (GateApplication) RuntimeEnvironment.getApplication();
        final RecordingGateService sip = new RecordingGateService();
        // Set before MyService is created, so its SIP calls reach the recorder.
        app.remoteService = sip;
        SerialLine line = new SerialLine();
        app.recordUserinfo(GateApplication.SERIAL_PORT_CHOOSE_KEY, line.port());
        // Cleared after the port is stored, so the next instance opens this test's line.
        forgetSerial();

        MyService service = Robolectric.buildService(MyService.class).create().get();
        // The heartbeat goes out at once; its answer ends the retries, and no later round starts.
        line.await(SerialLine.withChecksum("A5A5KP7010"), 5000);
        service.allowcheck = false;
        fromLock(line, "A5A5PK8010");

        // Text that is not hex is dropped, and the line is read on.
        line.send("ZZ".getBytes(StandardCharsets.US_ASCII));
        // Nothing is written for dropped text, so only a pause lets the reader drop it before the
        // next frame.
        Thread.sleep(300);
        fromLock(line, "A5A5PK7010");
        line.await(SerialLine.withChecksum("A5A5KP803*0#"), 5000);

        fromLock(line, "A5A5PK103801");
        MainLooper.idleUntil("call broadcast", () -> lastBroadcast(app, "com.menmo.gate.CALL_NUMBER") != null);
        assertEquals("801", lastBroadcast(app, "com.menmo.gate.CALL_NUMBER").getStringExtra("callnumber"));
        line.await(SerialLine.withChecksum("A5A5KP203801"), 5000);

        fromLock(line, "A5A5PK602OK");
        MainLooper.idleUntil("status broadcast", () -> lastBroadcast(app, GateApplication.ACTION_SERVICE_SERIAL_STATUS) != null);
        Intent status = lastBroadcast(app, GateApplication.ACTION_SERVICE_SERIAL_STATUS);
        assertEquals("6", status.getStringExtra("type"));
        assertEquals(true, status.getBooleanExtra("state", false));
        assertEquals("[unlock true]", sip.calls.toString());

        // A cut frame and an empty call are dropped, and a door status before the SIP service is
        // bound still goes out.
        app.remoteService = null;
        fromLock(line, "A5A5PK1038");
        Thread.sleep(300);
        fromLock(line, "A5A5PK100");
        Thread.sleep(300);
        fromLock(line, "A5A5PK602NO");
        // The default true makes a status with no state extra keep the wait going.
        MainLooper.idleUntil("status without SIP", () -> !lastBroadcast(app, GateApplication.ACTION_SERVICE_SERIAL_STATUS).getBooleanExtra("state", true));
        app.remoteService = sip;

        // Another app's unlock broadcast does not reach the lock; the gate app's own does.
        PackageInfo outsider = new PackageInfo();
        outsider.packageName = "com.example.outsider";
        // The package must be installed, or createPackageContext fails.
        shadowOf(app.getPackageManager()).installPackage(outsider);
        app.createPackageContext(outsider.packageName, 0).sendBroadcast(new Intent("com.dortetix.geservice.action.unlock_action"));
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The line is quiet when no byte has come since the last awaited frame.
        assertTrue("no frame for another app's unlock", line.quiet());
        app.sendBroadcast(new Intent("com.dortetix.geservice.action.unlock_action"));
        line.await(SerialLine.withChecksum("A5A5KP503*0#"), 5000);

        SerialLine other = new SerialLine();
        app.recordUserinfo(GateApplication.SERIAL_PORT_CHOOSE_KEY, other.port());
        app.sendBroadcast(new Intent(GateApplication.ACTION_SETTING_SERIAL_PORT));
        // The toast ending in the new port marks the switch as done.
        MainLooper.idleUntil("port switch", () -> ("串口切换到" + other.port()).equals(ShadowToast.getTextOfLatestToast()));
        app.sendBroadcast(new Intent("com.dortetix.geservice.action.unlock_action"));
        other.await(SerialLine.withChecksum("A5A5KP503*0#"), 5000);

        // A port with no device makes the switch fail, and the wait is for that failure toast.
        app.recordUserinfo(GateApplication.SERIAL_PORT_CHOOSE_KEY, "../no-such-port");
        app.sendBroadcast(new Intent(GateApplication.ACTION_SETTING_SERIAL_PORT));
        MainLooper.idleUntil("failed switch", () -> "串口启动失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The lock's alarm calls the centre number of the NMS detail, which the gate screen hands MyService. */
    @Test
    public void alarmCallsTheCentreNumber() throws Exception {
        // The unit key is the number stored below as LOCALNAMESAVEKEY, and center_number is the
        // number the alarm must call.
        File json = tmp.newFile("nms.json");
        Files.write(json.toPath(), ("{\"units\":{\"1001010001\":{\"detail\":{\"tele_caller\":\"\","
                + "\"cs_domain\":\"127.0.0.1\",\"cs_sipport\":5060,\"center_number\":\"1001019999\"}}}}")
                .getBytes(StandardCharsets.UTF_8));
        NmsServer nms = new NmsServer(0, json);
        GateApplication app = GateApplication.getInstance();
        SerialLine line = new SerialLine();
        app.recordUserinfo(GateApplication.SERIAL_PORT_CHOOSE_KEY, line.port());
        app.recordUserinfo(GateApplication.LOCALNAMESAVEKEY, "1001010001");
        app.recordUserinfo(GateApplication.LOCALPWDSAVEKEY, "secret");
        forgetSerial();
        // The root uses the port the server reports.
        String root = "http://127.0.0.1:" + nms.getPort();
        GateHost host = new GateHost(root);
        ActivityController<GateActivity> gate = host.startGate(root);
        try {
            MyService service = (MyService) host.services.get(MyService.class.getName());
            Field number = MyService.class.getDeclaredField("number");
            number.setAccessible(true);
            // Waits up to 10 s for the gate screen to hand MyService its number, stepping the host
            // so services, alarms and the looper run.
            for (long end = System.currentTimeMillis() + 10000; number.get(service) == null && System.currentTimeMillis() < end; ) {
                host.step();
                Thread.sleep(50);
            }

            // The registrations of the start settle: loading the profile does not register again
            // and again.
            int registrations = -1;
            // Rounds of ten steps are repeated until one adds no registration, for at most 40
            // rounds. The -1 start makes the first round always run.
            for (int i = 0; i < 40 && registrations != count(app, "com.dortetix.geservice.action.account_action"); i++) {
                registrations = count(app, "com.dortetix.geservice.action.account_action");
                for (int j = 0; j < 10; j++) {
                    host.step();
                    Thread.sleep(50);
                }
            }
            // Fails if 40 rounds passed without the count settling.
            assertEquals(registrations, count(app, "com.dortetix.geservice.action.account_action"));

            fromLock(line, "A5A5PK9011");
            MainLooper.idleUntil("call broadcast", () -> lastBroadcast(app, "com.menmo.gate.CALL_NUMBER") != null);
            assertEquals("1001019999", lastBroadcast(app, "com.menmo.gate.CALL_NUMBER").getStringExtra("callnumber"));
            line.await(SerialLine.withChecksum("A5A5KPA010"), 5000);
        } finally {
            // Stops the activity and the server even when an assertion failed.
            gate.pause().stop().destroy();
            nms.stop();
        }
    }
}
