package com.nortator.face.cloud;

import static org.junit.Assert.assertEquals;

import com.nortator.cloudstub.CloudFaceServer;
import com.nortator.face.cloud.utils.HttpUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.json.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cloud identify call's answer when the cloud can't be reached; user info sent as given. */
@RunWith(RobolectricTestRunner.class)
public class CloudFaceManagementTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void identifyGivesNetErrWhenTheCloudCannotBeReached() throws Exception {
        File image = folder.newFile("face.jpg");
        Files.write(image.toPath(), new byte[] {1, 2, 3});
        int closed;
        // The port is closed again before the call, so nothing listens there and the connection is
        // refused.
        try (ServerSocket free = new ServerSocket(0)) {
            closed = free.getLocalPort();
        }
        // The exact JSON text is expected, field order included.
        assertEquals("{\"error_code\":\"netErr\",\"error_msg\":\"cloud recognition failed\"}",
                CloudFaceManagement.identifyFace("http://127.0.0.1:" + closed + "/face/identify", "g1",
                        image.getPath(), "token"));
    }

    @Test
    public void addAndUpdateStoreUserInfoAsGiven() throws Exception {
        File dir = folder.newFolder("cloud");
        Files.write(new File(dir, "keys").toPath(), "ak sk\n".getBytes(StandardCharsets.UTF_8));
        File image = folder.newFile("face.png");
        // A real 8×8 PNG. The three-byte file above is not a valid image.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", image);
        CloudFaceServer cloud = new CloudFaceServer(0, dir);
        cloud.start();
        try {
            String base = "http://127.0.0.1:" + cloud.getPort();
            String token = new JSONObject(HttpUtil.post(base + "/oauth/token", null,
                    "grant_type=client_credentials&client_id=ak&client_secret=sk")).getString("access_token");
            File info = new File(dir, "g1/u1/info.txt");
            // &, = and + in the info must survive the request encoding. The text is stored in
            // g1/u1/info.txt.
            CloudFaceManagement.addFace(base + "/face/add", "g1", "u1", "张三 a&b=c+d", image, token);
            assertEquals("张三 a&b=c+d", new String(Files.readAllBytes(info.toPath()), StandardCharsets.UTF_8));
            // Update overwrites the same info.txt.
            CloudFaceManagement.updateFace(base + "/face/update", "g1", "u1", "李四 1+1=2", image, token);
            assertEquals("李四 1+1=2", new String(Files.readAllBytes(info.toPath()), StandardCharsets.UTF_8));
        } finally {
            cloud.stop();
        }
    }
}
