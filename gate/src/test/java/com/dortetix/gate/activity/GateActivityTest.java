package com.dortetix.gate.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.dortetix.gate.GateApplication;
import com.dortetix.gate.GateHost;
import com.dortetix.gate.MyService;
import com.dortetix.gate.R;
import com.dortetix.gate.SerialLine;
import com.dortetix.geservice.api.GEGateProfile;
import com.dortetix.geservice.service.GEGateService;
import com.dortetix.nms.NmsServer;
import com.nortator.gateface.FaceActivity;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GateActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private GateApplication app;
    private GateHost host;
    private ActivityController<GateActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = GateApplication.getInstance();
        // MyService and the screen both read this serial port setting.
        app.recordUserinfo(GateApplication.SERIAL_PORT_CHOOSE_KEY, new SerialLine().port());
        // The lock server answers with the first three digits of this number as groupID: 1230101
        // gives "123".
        app.recordUserinfo(GateApplication.LOCALNAMESAVEKEY, "1230101");
    }

    /** Starts the gate screen as Android would, its NMS (SIP and notices) at the given root. */
    private GateActivity start(String noticeRoot) throws Exception {
        host = new GateHost(noticeRoot);
        controller = host.startGate(noticeRoot);
        host.step();
        return controller.get();
    }

    @After
    public void tearDown() {
        // A test may destroy the screen itself and clear controller; null then means nothing is
        // left to destroy.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void startJoinsServicesLockServerAndFaceView() throws Exception {
        // These tests need no notices, so the NMS root points at port 1 on loopback.
        GateActivity gate = start("http://127.0.0.1:1");

        // the host's start with the NMS profile, MyService's start of the SIP service (MyService is
        // made for the screen's bind), then the screen's start of MyService
        assertEquals(Arrays.asList(GEGateService.class.getName(), GEGateService.class.getName(), MyService.class.getName()),
                host.started);
        // The GEGateService the host made is the one the application holds as remoteService.
        assertSame(host.services.get(GEGateService.class.getName()), app.remoteService);

        // The lock server listens on UDP port 81; ask resends until it has bound.
        JSONObject reply = ask(81, "{\"tranCode\":\"L_GRPID\"}");
        assertEquals("123", reply.getString("groupID"));

        // No face view exists until the StartFaceMode broadcast, which idling the main looper
        // delivers.
        assertNull(gate.getFragmentManager().findFragmentById(R.id.face_container));
        app.sendBroadcast(new Intent("com.memmo.gate.StartFaceMode"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gate.getFragmentManager().findFragmentById(R.id.face_container) instanceof FaceActivity);
    }

    @Test
    public void changedNumberIsCheckedStoredAndHandedToSip() throws Exception {
        GateActivity gate = start("http://127.0.0.1:1");
        String nmsDomain = app.remoteService.loadProfile(null).getNmsDomain();
        // The menu item asks for ChangeNumberActivity for a result; the test starts it with that
        // same intent and hands the result back by hand.
        shadowOf(gate).clickMenuItem(R.id.action_number);
        Intent asked = shadowOf(gate).getNextStartedActivityForResult().intent;
        ChangeNumberActivity change = Robolectric.buildActivity(ChangeNumberActivity.class, asked).setup().get();
        // Robolectric keeps no focus of its own: the number field holds it (the layout asks so)
        shadowOf(change).setCurrentFocus(change.findViewById(R.id.number_input));

        ((EditText) change.findViewById(R.id.number_input)).setText("4560102");
        // With the password still empty the number is refused with a toast and the screen stays
        // open.
        change.findViewById(R.id.button_ok).performClick();
        assertEquals("请填写完整的号码信息", ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());

        ((EditText) change.findViewById(R.id.password_input)).setText("secret");
        change.findViewById(R.id.button_ok).performClick();
        assertTrue(change.isFinishing());
        assertEquals("secret", app.getUserInfo(GateApplication.LOCALPWDSAVEKEY));
        // Robolectric passes no results between activities, so the result goes back to the gate
        // screen here.
        shadowOf(gate).receiveResult(asked, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());

        // the SIP service records the user it started with
        String user = "";
        // Polls for up to ten seconds in 50 ms steps, idling the main looper each round so queued
        // work can run.
        for (long end = System.currentTimeMillis() + 10000; !"4560102".equals(user) && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            user = app.getSharedPreferences("gate", Context.MODE_PRIVATE).getString("user", "");
        }
        assertEquals("4560102", user);
        // The new password replaces the profile's, while the NMS domain read before the change
        // stays.
        GEGateProfile held = app.remoteService.loadProfile(null);
        assertEquals("secret", held.getPass());
        assertEquals("other fields kept", nmsDomain, held.getNmsDomain());
    }

    @Test
    public void noticesFromTheNmsAreShown() throws Exception {
        File json = folder.newFile("nms.json");
        // The notice is listed under 1230101, the local number set in setUp; its picture is
        // written to notice/1.png in the same folder as nms.json.
        Files.write(json.toPath(), "{\"units\":{\"1230101\":{\"notices\":[{\"pic_path\":\"/var/www/notice/1.png\"}]}}}".getBytes());
        folder.newFolder("notice");
        Files.write(new File(folder.getRoot(), "notice/1.png").toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
        NmsServer nms = new NmsServer(0, json);
        app.recordInt(GateApplication.IMG_TIME_SHOW, 1);
        try {
            ImageView notice = start("http://127.0.0.1:" + nms.getPort()).findViewById(R.id.notice_image);
            for (long end = System.currentTimeMillis() + 10000; notice.getDrawable() == null && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertNotNull("notice picture shown", notice.getDrawable());

            // the slideshow thread ends with the screen
            List<Thread> slides = new ArrayList<>();
            // Slideshow threads are found by their stack before the screen is destroyed, since
            // afterwards they should be gone.
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                if (Arrays.toString(thread.getValue()).contains("ImageDownload$MyThread")) {
                    slides.add(thread.getKey());
                }
            }
            assertFalse(slides.isEmpty());
            // Destroys here and clears controller so tearDown does not destroy a second time.
            controller.pause().stop().destroy();
            controller = null;
            for (Thread slide : slides) {
                // Each slideshow thread has five seconds to stop after the screen is destroyed.
                slide.join(5000);
                assertFalse(slide.isAlive());
            }
        } finally {
            // The NMS server stops even when an assertion fails.
            nms.stop();
        }
    }

    /** Sends one UDP request until it is answered (the server binds on its own thread). */
    static JSONObject ask(int port, String request) throws Exception {
        try (DatagramSocket socket = new DatagramSocket()) {
            // 500 ms per try: a request sent before the server binds gets no answer, so it is sent
            // again until ten seconds have passed.
            socket.setSoTimeout(500);
            byte[] out = request.getBytes();
            // A reply longer than 1024 bytes is cut to fit this buffer.
            DatagramPacket in = new DatagramPacket(new byte[1024], 1024);
            for (long end = System.currentTimeMillis() + 10000; ; ) {
                socket.send(new DatagramPacket(out, out.length, InetAddress.getLoopbackAddress(), port));
                try {
                    socket.receive(in);
                    // getLength, not the buffer size, bounds the text, since the packet is reused
                    // across tries.
                    return new JSONObject(new String(in.getData(), 0, in.getLength()));
                } catch (SocketTimeoutException e) {
                    if (System.currentTimeMillis() > end) {
                        throw e;
                    }
                }
            }
        }
    }
}
