package com.nortator.face.cloud;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** L6: the cloud identify call's answer when the cloud can't be reached. */
@RunWith(RobolectricTestRunner.class)
public class CloudFaceManagementTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void identifyGivesNetErrWhenTheCloudCannotBeReached() throws Exception {
        File image = folder.newFile("face.jpg");
        Files.write(image.toPath(), new byte[] {1, 2, 3});
        int closed;
        try (ServerSocket free = new ServerSocket(0)) {
            closed = free.getLocalPort();
        }
        assertEquals("{\"error_code\":\"netErr\",\"error_msg\":\"cloud recognition failed\"}",
                CloudFaceManagement.identifyFace("http://127.0.0.1:" + closed + "/face/identify", "g1",
                        image.getPath(), "token"));
    }
}
