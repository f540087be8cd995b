package com.dortetix.gate.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dortetix.gate.GateApplication;
import com.dortetix.gate.MainLooper;
import com.dortetix.gate.RecordingGateService;
import com.dortetix.gate.entity.CardUnclockInfo;
import com.nortator.comm.UDPSender;

import java.io.File;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The lock server answers the face module over UDP. */
@RunWith(RobolectricTestRunner.class)
public class LockerServerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private GateApplication app;
    private RecordingGateService sip;
    private LockerServer server;
    private int port;

    @Before
    public void setUp() throws Exception {
        app = (GateApplication) RuntimeEnvironment.getApplication();
        sip = new RecordingGateService();
        // SIP calls go straight to the recording service, with no bind.
        app.remoteService = sip;
        app.recordUserinfo(GateApplication.LOCALNAMESAVEKEY, "801100");
        // Borrows a free UDP port from the system and closes the probe so the server can bind it.
        try (DatagramSocket probe = new DatagramSocket(0)) {
            port = probe.getLocalPort();
        }
        server = new LockerServer(port, 1024);
        server.openServer();
        // The server runs on its own thread so ask can block on the reply.
        new Thread(server).start();
    }

    @After
    public void tearDown() {
        server.closeServer();
    }

    private JSONObject ask(JSONObject request) throws Exception {
        // Waits up to 5000 ms for the reply.
        return new JSONObject(new UDPSender("127.0.0.1", port, 5000, request.toString()).sendMsg());
    }

    private boolean unlockSent() {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.dortetix.geservice.action.unlock_action".equals(intent.getAction())
                    && intent.getBooleanExtra("fromface", false)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void knownFaceOpensTheDoor() throws Exception {
        CardManagerUtil.getInstance().saveCardsInfoToDB(new ArrayList<>(Arrays.asList(
                CardManagerUtilTest.card("U1", "1", -1, 1))));
        // The face module names its frame; the lock server takes the "_c" cut of it.
        FileManagerUtilTest.png(new File(tmp.getRoot(), "f1_c.png"), 64, 48);

        // The request names f1.png, but only f1_c.png exists; the logged photo is a copy of that
        // file.
        JSONObject answer = ask(new JSONObject().put("userID", "U1").put("recType", "1")
                .put("imgUri", new File(tmp.getRoot(), "f1.png").getPath()));
        // A known, valid card is answered "01" with "authorized".
        assertEquals("01", answer.getString("rtnCode"));
        assertEquals("authorized", answer.getString("rtnMsg"));

        List<CardUnclockInfo> logs = DataSupport.findAll(CardUnclockInfo.class);
        assertEquals(1, logs.size());
        assertEquals("face U1 pass 801", logs.get(0).getType() + " " + logs.get(0).getSponsor() + " "
                + logs.get(0).getUnlock() + " " + logs.get(0).getCommid());
        // The photo is copied into the gate folder under a new photo name rather than kept at
        // imgUri.
        File copy = new File(logs.get(0).getPhoto_path());
        assertEquals(new File(FileManagerUtil.getInstance().getDirPath()), copy.getParentFile());
        assertTrue(copy.getName().matches("801100\\d{14}\\.jpg"));
        assertTrue(copy.length() > 0);
        // The unlock broadcast goes through the main looper, so it is waited for before sip.calls
        // is read.
        MainLooper.idleUntil("unlock broadcast", this::unlockSent);
        assertEquals("[unlock true]", sip.calls.toString());
    }

    @Test
    public void cameraMessageIsToastedAndAnswered() throws Exception {
        // L_OPCAM is echoed back with only its tranCode, and its rtnMsg is shown as a toast.
        assertEquals("{\"tranCode\":\"L_OPCAM\"}",
                ask(new JSONObject().put("tranCode", "L_OPCAM").put("rtnMsg", "camera opened")).toString());
        MainLooper.idleUntil("toast", () -> "camera opened".equals(ShadowToast.getTextOfLatestToast()));
        // groupID is the first three digits of the local number 801100.
        assertEquals("801", ask(new JSONObject().put("tranCode", "L_GRPID")).getString("groupID"));
    }

    @Test
    public void unknownFaceIsRefused() throws Exception {
        // An unknown user is answered "00", nothing is logged, and the SIP service still gets
        // unlock false.
        JSONObject answer = ask(new JSONObject().put("userID", "U9").put("recType", "1").put("imgUri", "/none.png"));
        assertEquals("00", answer.getString("rtnCode"));
        assertEquals("unauthorized", answer.getString("rtnMsg"));
        assertEquals(0, DataSupport.findAll(CardUnclockInfo.class).size());
        assertEquals("[unlock false]", sip.calls.toString());
    }
}
