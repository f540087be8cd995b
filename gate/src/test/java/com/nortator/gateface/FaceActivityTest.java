package com.nortator.gateface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;

import com.dortetix.gate.GateApplication;
import com.dortetix.gate.GateHost;
import com.dortetix.gate.SerialLine;
import com.dortetix.gate.MainLooper;
import com.dortetix.gate.activity.GateActivity;
import com.dortetix.gate.entity.CardInfo;
import com.dortetix.gate.util.CardManagerUtil;
import com.dortetix.gate.util.TimeUtil;
import com.nortator.cloudstub.CloudFaceServer;

import java.io.File;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.opencv.android.JavaCameraView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The face fragment inside the gate screen, camera frames from the camera stand-in's folder. */
@RunWith(RobolectricTestRunner.class)
public class FaceActivityTest {

    /**
     * The card number. Face pictures are named after it, as CARD_1.png.
     */
    private static final String CARD = "8080";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private GateApplication app;
    private File faceDir;
    private File frames;
    private int port;
    private ActivityController<GateActivity> gate;
    private CloudFaceServer cloud;
    private final List<Intent> unlocks = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = GateApplication.getInstance();
        app.recordUserinfo(GateApplication.SERIAL_PORT_CHOOSE_KEY, new SerialLine().port());
        app.recordUserinfo(GateApplication.LOCALNAMESAVEKEY, "1230101");
        // Face mode on makes the gate screen show the face view.
        app.recordUserStatus(GateApplication.STATUSFACEMODE, true);
        CardInfo card = new CardInfo();
        card.setCardNumber(CARD);
        // Valid from yesterday to tomorrow: 86400000 ms is one day either side of now.
        card.setCardStatus("1");
        card.setValid_start(TimeUtil.ms2Date(System.currentTimeMillis() - 86400000L, "yyyyMMdd"));
        card.setValid_end(TimeUtil.ms2Date(System.currentTimeMillis() + 86400000L, "yyyyMMdd"));
        // The card table must exist before the card is saved.
        CardManagerUtil.getInstance().creatCardDB();
        CardManagerUtil.getInstance().saveCardsInfoToDB(new ArrayList<>(Arrays.asList(card)));
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                unlocks.add(intent);
            }
        }, new IntentFilter("com.dortetix.geservice.action.unlock_action"));

        faceDir = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.faceRoot));
        new File(faceDir, "model/faces").mkdirs();
        new File(faceDir, "publish").mkdirs();
        frames = folder.newFolder("frames");
        System.setProperty(JavaCameraView.FRAMES_PROPERTY, frames.getPath());
        // A free UDP port for the face control port, written into the configuration.
        try (DatagramSocket free = new DatagramSocket(0)) {
            port = free.getLocalPort();
        }
    }

    @After
    public void tearDown() {
        if (gate != null) {
            gate.pause().stop().destroy();
        }
        if (cloud != null) {
            cloud.stop();
        }
        // Cleared so that no later test sees this test's frames folder.
        System.clearProperty(JavaCameraView.FRAMES_PROPERTY);
    }

    /** Writes the shipped configuration with the control port free and the given replacements. */
    private void configure(String... replacements) throws Exception {
        String cfg;
        try (InputStream in = app.getResources().openRawResource(R.raw.fr_cfg)) {
            // If the shipped file changes the literal port="9001", this replace does nothing and
            // the test asks the wrong port.
            cfg = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("port=\"9001\"", "port=\"" + port + "\"");
        }
        // Replacements come in old/new pairs. An odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < replacements.length; i += 2) {
            cfg = cfg.replace(replacements[i], replacements[i + 1]);
        }
        Files.write(new File(faceDir, "fr_cfg.xml").toPath(), cfg.getBytes(StandardCharsets.UTF_8));
    }

    private void copy(String resource, File to) throws Exception {
        // The resource is looked up next to this test class.
        try (InputStream in = getClass().getResourceAsStream(resource)) {
            Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Starts the gate screen as Android would; it shows the face view (face mode on). */
    private void startGate() throws Exception {
        GateHost host = new GateHost(null);
        gate = host.startGate("http://127.0.0.1:1");
        host.step();
    }

    /** The face fragment's answer on its UDP control port (asked again until its receiver is up). */
    private String ask(String request) throws Exception {
        try (DatagramSocket socket = new DatagramSocket()) {
            // 500 ms per try. The request is resent until 10 s pass, since the first sends may
            // come before the receiver is bound.
            socket.setSoTimeout(500);
            byte[] out = request.getBytes(StandardCharsets.UTF_8);
            // Answers over 1024 bytes are cut off.
            DatagramPacket in = new DatagramPacket(new byte[1024], 1024);
            for (long end = System.currentTimeMillis() + 10000; ; ) {
                socket.send(new DatagramPacket(out, out.length, InetAddress.getLoopbackAddress(), port));
                try {
                    socket.receive(in);
                    return new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8);
                } catch (SocketTimeoutException e) {
                    if (System.currentTimeMillis() > end) {
                        throw e;
                    }
                }
            }
        }
    }

    @Test
    public void controlPortAnswersAndExpiredPublishFilesGo() throws Exception {
        // A pulse every 100 ms, so the monitor runs often within the waits below.
        configure("pulseInterval=\"1000\"", "pulseInterval=\"100\"");
        File old = new File(faceDir, "publish/old.png");
        File recent = new File(faceDir, "publish/recent.png");
        old.createNewFile();
        recent.createNewFile();
        // Six minutes old is past the expiry. recent, just made, must stay.
        old.setLastModified(System.currentTimeMillis() - 6 * 60 * 1000);
        startGate();

        assertEquals("pulse info received", ask("{\"tranCode\":\"L_SVRPS\"}"));
        assertEquals("groupID changed to 456", ask("{\"tranCode\":\"L_GRPCHG\",\"groupID\":\"456\"}"));
        assertEquals("invalid tranCode", ask("{\"tranCode\":\"X_NONE\"}"));
        assertEquals("error syntax", ask("not json"));
        // C codes go to the hidden cloud address with the hidden keys: refused, and the port still answers
        assertEquals("error syntax", ask("{\"tranCode\":\"C_APS\"}"));
        assertEquals("pulse info received", ask("{\"tranCode\":\"L_SVRPS\"}"));

        MainLooper.idleUntil("expired publish file deleted", () -> !old.exists());
        assertTrue(recent.exists());

        // with the view gone its pulse monitor opens no new control port
        gate.pause().stop().destroy();
        gate = null;
        // Many 100 ms pulse periods, long enough for a monitor to open a port again if it still
        // could.
        Thread.sleep(1500);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(500);
            byte[] out = "{\"tranCode\":\"L_SVRPS\"}".getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(out, out.length, InetAddress.getLoopbackAddress(), port));
            socket.receive(new DatagramPacket(new byte[1024], 1024));
            fail("control port answers after destroy");
        } catch (SocketTimeoutException expected) {
        }
    }

    @Test
    public void trainedFaceUnlocksLocallyAndNoFaceSendsNothing() throws Exception {
        // Debug ON makes the fragment save each camera frame as debug/cameraImg.png.
        configure("debug=\"OFF\"", "debug=\"ON\"");
        new File(faceDir, "model/faces/debug").mkdirs();
        copy("face_train.png", new File(faceDir, "model/faces/" + CARD + "_1.png"));
        copy("camera.png", new File(frames, "camera.png"));
        startGate();

        File seen = new File(faceDir, "model/faces/debug/cameraImg.png");
        MainLooper.idleUntil("a frame without a face", seen::exists);
        // Time to handle the face-less frame before checking that nothing was published or
        // unlocked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, new File(faceDir, "publish").list().length);
        assertTrue(unlocks.isEmpty());

        // the camera, stopped and opened again by its control port, now sees the trained face
        new File(frames, "camera.png").delete();
        copy("face.png", new File(frames, "face.png"));
        assertEquals("{\"tranCode\":\"L_STCAM\",\"rtnCode\":\"AAAAAAA\",\"rtnMsg\":\"camera shutdown\"}",
                ask("{\"tranCode\":\"L_STCAM\"}"));
        assertEquals("{\"tranCode\":\"L_OPCAM\",\"rtnCode\":\"AAAAAAA\",\"rtnMsg\":\"camera opened\"}",
                ask("{\"tranCode\":\"L_OPCAM\"}"));

        MainLooper.idleUntil("the lock server's unlock", () -> !unlocks.isEmpty());
        // The unlock must be marked as coming from the face view.
        assertTrue(unlocks.get(0).getBooleanExtra("fromface", false));
        String[] published = new File(faceDir, "publish").list();
        assertTrue(published.length > 0);
        for (String name : published) {
            // Each published picture must carry the recognised card's number.
            assertTrue(name, name.startsWith(CARD));
        }
    }

    @Test
    public void cloudIdentifiesWhenLocalIsOffAndTheAnswerTrainsTheModel() throws Exception {
        // Local recognition off. The strings must match the shipped file's text exactly, or
        // nothing is replaced.
        configure("localPermit=\"ON\"", "localPermit=\"OFF\"", "<localRejectTimes>10", "<localRejectTimes>2");
        File cloudDir = folder.newFolder("cloud");
        Files.write(new File(cloudDir, "keys").toPath(), "gate-ak gate-sk\n".getBytes(StandardCharsets.UTF_8));
        File user = new File(cloudDir, "123/" + CARD);
        user.mkdirs();
        copy("face_train.png", new File(user, "1.png"));
        // the gate's own cloud picture: a whole score of 100
        Files.createSymbolicLink(new File(user, "2.png").toPath(), new File(faceDir, "cloud/cloud.jpg").toPath());
        // DEFAULT_PORT, because the gate's cloud address is not replaced in the configuration.
        cloud = new CloudFaceServer(CloudFaceServer.DEFAULT_PORT, cloudDir);
        cloud.start();
        copy("face.png", new File(frames, "face.png"));
        startGate();

        File modelPicture = new File(faceDir, "model/faces/" + CARD + "_1.png");
        // The same cloud answer must both unlock the door and store a model picture for CARD.
        MainLooper.idleUntil("the cloud unlock and its model picture", () -> !unlocks.isEmpty() && modelPicture.exists());
    }
}
