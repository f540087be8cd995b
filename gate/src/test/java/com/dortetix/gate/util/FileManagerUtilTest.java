package com.dortetix.gate.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;

import com.dortetix.gate.GateApplication;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The gate folder, photo names, old image clean-up, copy and compression. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final FileManagerUtil files = FileManagerUtil.getInstance();

    /** A plain grey PNG of the given size. */
    public static File png(File file, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillRect(0, 0, width, height);
        ImageIO.write(image, "png", file);
        return file;
    }

    @Test
    public void photoPathIsInTheGateFolder() {
        GateApplication app = (GateApplication) RuntimeEnvironment.getApplication();
        app.recordUserinfo(GateApplication.LOCALNAMESAVEKEY, "801100");
        File photo = new File(files.getPhotoPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "gate"), photo.getParentFile());
        assertTrue(photo.getParentFile().isDirectory());
        // The name is the local number, then fourteen digits, then .jpg.
        assertTrue(photo.getName().matches("801100\\d{14}\\.jpg"));
    }

    @Test
    public void clearsImagesOlderThanTenDays() throws IOException {
        File dir = new File(files.getDirPath());
        new File(dir, "sub").mkdir();
        // Eleven days back, one past the ten-day limit: 11 * 86,400,000 = 950,400,000 ms.
        long old = System.currentTimeMillis() - 11L * 24 * 60 * 60 * 1000;
        // Old .jpg and .jpeg files go, also in a subfolder; an old .txt and a fresh .png stay.
        File[] olds = {new File(dir, "old.jpg"), new File(dir, "sub/old.jpeg"), new File(dir, "old.txt")};
        for (File f : olds) {
            f.createNewFile();
            f.setLastModified(old);
        }
        File recent = new File(dir, "new.png");
        recent.createNewFile();
        files.clearImg();
        assertFalse(olds[0].exists());
        assertFalse(olds[1].exists());
        assertTrue(olds[2].exists());
        assertTrue(recent.exists());
    }

    @Test
    public void copiesAFile() throws IOException {
        File from = tmp.newFile("a.bin");
        // 3000 bytes with a non-zero last byte, so a copy that drops or zero-fills the tail fails
        // the compare.
        byte[] data = new byte[3000];
        data[2999] = 7;
        Files.write(from.toPath(), data);
        File to = new File(tmp.getRoot(), "b.bin");
        files.copyFile(from.getPath(), to.getPath());
        assertArrayEquals(data, Files.readAllBytes(to.toPath()));
        // A missing source leaves no target file and throws nothing.
        files.copyFile(new File(tmp.getRoot(), "none").getPath(), new File(tmp.getRoot(), "c.bin").getPath());
        assertFalse(new File(tmp.getRoot(), "c.bin").exists());
    }

    @Test
    public void shrinksAPhotoInPlace() throws IOException {
        File photo = png(tmp.newFile("p.jpg"), 960, 640);
        // getimage halves 960x640 to 480x320 here, and the photo file is left non-empty.
        Bitmap small = files.getimage(photo.getPath());
        assertEquals(480, small.getWidth());
        assertEquals(320, small.getHeight());
        assertTrue(photo.length() > 0);
    }
}
