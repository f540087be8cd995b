package com.dortetix.gate.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Silent install through the device's `su` and `pm` (their stand-ins on the PATH). */
@RunWith(RobolectricTestRunner.class)
public class SilentInstallTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void installsAnUpdate() throws Exception {
        // The quote and the space in the name check that the whole path still reaches the install.
        File apk = tmp.newFile("gate's update.apk");
        assertTrue(new SilentInstall().install(apk.getPath()));
        // A path with no file behind it must give false.
        assertFalse(new SilentInstall().install(new File(tmp.getRoot(), "missing.apk").getPath()));
    }

    @Test
    public void opensTheFileToAllForReading() throws Exception {
        File apk = tmp.newFile("gate's update.apk");
        Files.setPosixFilePermissions(apk.toPath(), PosixFilePermissions.fromString("rw-------"));
        assertTrue(new SilentInstall().upgradeRootPermission(apk.getPath()));
        // Owner-only rw-------, as set above, must end as 755 for everyone.
        assertEquals("rwxr-xr-x", PosixFilePermissions.toString(Files.getPosixFilePermissions(apk.toPath())));
    }
}
