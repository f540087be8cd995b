package com.dortetix.gate.serial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.dortetix.gate.GateApplication;
import com.dortetix.gate.MainLooper;
import com.dortetix.gate.MyService;
import com.dortetix.gate.R;
import com.dortetix.gate.RecordingGateService;
import com.dortetix.gate.SerialLine;
import com.dortetix.gate.activity.GateActivity;
import com.dortetix.geservice.service.GEGateService;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The serial keypads, with GateActivity as their delegate, on a pseudo-terminal line. */
@RunWith(RobolectricTestRunner.class)
public class SerialKeyboardTest {

    private GateApplication app;
    private RecordingGateService sip;
    private SerialLine line;
    private ActivityController<GateActivity> gate;
    private TextView digits;

    @Before
    public void setUp() throws Exception {
        app = (GateApplication) RuntimeEnvironment.getApplication();
        sip = new RecordingGateService();
        // GateActivity binds the SIP service and takes it from the binder; MyService, on the same
        // serial line setting, is left out.
        Intent bind = new Intent(app, GEGateService.class);
        // Any bind of GEGateService gets the recording service's binder, so every SIP call lands
        // in sip.calls.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), sip.onBind(null));
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, MyService.class));
        line = new SerialLine();
        // The screen opens this pseudo-terminal as its serial port.
        app.recordUserinfo(GateApplication.SERIAL_PORT_CHOOSE_KEY, line.port());
    }

    @After
    public void tearDown() {
        gate.destroy();
    }

    private void startGate(String model) throws Exception {
        // The model setting picks which keypad protocol the screen reads from the line.
        app.recordUserinfo(GateApplication.SERIAL_MODEL_CHOOSE_KEY, model);
        // Only create() runs; the service bind and the port opening arrive through the main
        // looper, so each is waited for.
        gate = Robolectric.buildActivity(GateActivity.class).create();
        MainLooper.idleUntil("SIP service bound", () -> app.remoteService == sip);
        digits = (TextView) gate.get().findViewById(R.id.digits);
        // No bytes are sent until the toast naming this port shows the line is open.
        MainLooper.idleUntil("port open", () -> ("串口切换到" + line.port()).equals(ShadowToast.getTextOfLatestToast()));
    }

    private void expectDigits(final String shown) throws Exception {
        MainLooper.idleUntil("digits " + shown, () -> shown.equals(digits.getText().toString()));
    }

    private void expectSip(final String call) throws Exception {
        MainLooper.idleUntil(call, () -> sip.calls.contains(call));
    }

    @Test
    public void byteKeypad() throws Exception {
        startGate(GateApplication.MODEL_FOR_BYTE);
        // After bytes 1, 2, 3 and 10 the screen shows "12"; 11 then calls that number and 13 hangs
        // up.
        line.send((byte) 1, (byte) 2, (byte) 3, (byte) 10);
        expectDigits("12");
        line.send((byte) 11);
        expectSip("call 12");
        line.send((byte) 13);
        expectSip("hangup -1");
    }

    @Test
    public void byteCheckKeypad() throws Exception {
        startGate(GateApplication.MODEL_FOR_BYTE_CHECK);
        // Every frame here starts 0xEA, 4; with 0x01 third, the fourth byte 1, 2 or 8 adds that
        // digit, 0x0C adds "*#", 0x0A clears and hangs up, and 0x0B calls.
        line.send((byte) 0xEA, (byte) 4, (byte) 0x01, (byte) 1);
        expectDigits("1");
        line.send((byte) 0xEA, (byte) 4, (byte) 0x01, (byte) 2);
        expectDigits("12");
        line.send((byte) 0xEA, (byte) 4, (byte) 0x01, (byte) 0x0C);
        expectDigits("12*#");
        line.send((byte) 0xEA, (byte) 4, (byte) 0x01, (byte) 0x0A);
        expectDigits("");
        expectSip("hangup -1");
        line.send((byte) 0xEA, (byte) 4, (byte) 0x01, (byte) 8);
        expectDigits("8");
        line.send((byte) 0xEA, (byte) 4, (byte) 0x01, (byte) 0x0B);
        expectDigits("call");
        expectSip("call 8");
        // A frame with 0x05 third and 0x81 fourth makes the SIP service unlock.
        line.send((byte) 0xEA, (byte) 4, (byte) 0x05, (byte) 0x81);
        expectSip("unlock true");
        // An unlock that the controller does not confirm within four seconds has failed.
        app.sendBroadcast(new Intent("com.dortetix.geservice.action.unlock_action"));
        expectSip("unlock false");
    }

    @Test
    public void sanyiKeypad() throws Exception {
        startGate(GateApplication.MODEL_FOR_SANYI);
        line.send("A5A5PK7010".getBytes(StandardCharsets.US_ASCII));
        // Each keypad message must be answered on the line with this checksummed reply within five
        // seconds.
        line.await(SerialLine.withChecksum("803*0#"), 5000);

        line.send("A5A5PK103801".getBytes(StandardCharsets.US_ASCII));
        expectSip("call 801");
        line.await(SerialLine.withChecksum("203801"), 5000);

        line.send("A5A5PK3010".getBytes(StandardCharsets.US_ASCII));
        expectSip("hangup -1");
        line.await(SerialLine.withChecksum("4010"), 5000);
        // A length digit A to F is hex: ten digits here.
        line.send("A5A5PK10A8012345678".getBytes(StandardCharsets.US_ASCII));
        expectSip("call 8012345678");
        // Only the two calls and the hangup reach SIP, in this order; the first message sends
        // nothing.
        assertEquals("[call 801, hangup -1, call 8012345678]", sip.calls.toString());
    }
}
