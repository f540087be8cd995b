package altevex.utils.zip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipWorkShopTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static byte[] read(File f) throws IOException {
        return Files.readAllBytes(f.toPath());
    }

    @Test
    public void zipsAndUnzipsFolderAndFile() throws Throwable {
        File face = tmp.newFolder("face");
        new File(face, "sub").mkdir();
        File a = new File(face, "a.txt");
        File b = new File(face, "sub/b.bin");
        Files.write(a.toPath(), "alpha".getBytes());
        Files.write(b.toPath(), new byte[]{1, 2, 3, 0, -1});

        // Zipping a folder keeps its name as the top entry, so it unzips to out/face/...; a single
        // file unzips to out2/a.txt.
        String zip = new File(tmp.getRoot(), "face.zip").getPath();
        ZipWorkShop.zipFiles(face.getPath(), zip, false);
        File out = new File(tmp.getRoot(), "out");
        ZipWorkShop.unzipFile(zip, out.getPath(), false);
        assertArrayEquals(read(a), read(new File(out, "face/a.txt")));
        assertArrayEquals(read(b), read(new File(out, "face/sub/b.bin")));

        String single = new File(tmp.getRoot(), "a.zip").getPath();
        ZipWorkShop.zipFiles(a.getPath(), single, false);
        File out2 = new File(tmp.getRoot(), "out2");
        ZipWorkShop.unzipFile(single, out2.getPath(), false);
        assertArrayEquals(read(a), read(new File(out2, "a.txt")));
    }

    @Test
    public void unzipLeavesNoFileOpen() throws Throwable {
        File face = tmp.newFolder("face");
        Files.write(new File(face, "a.txt").toPath(), "alpha".getBytes());
        Files.write(new File(face, "b.txt").toPath(), "beta".getBytes());
        String zip = new File(tmp.getRoot(), "face.zip").getPath();
        ZipWorkShop.zipFiles(face.getPath(), zip, false);
        ZipWorkShop.unzipFile(zip, new File(tmp.getRoot(), "out").getPath(), false);
        String root = tmp.getRoot().getCanonicalPath();
        // /proc/self/fd holds links to this process's open descriptors, and the canonical path
        // resolves each link to its file. This check only works on Linux.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse(fd.getCanonicalPath(), fd.getCanonicalPath().startsWith(root));
        }
    }

    @Test
    public void overwriteRules() throws Throwable {
        File a = tmp.newFile("a.txt");
        Files.write(a.toPath(), "new".getBytes());
        // newFile creates the zip as an empty file, so the target already exists for the first
        // call.
        File zip = tmp.newFile("a.zip");
        try {
            ZipWorkShop.zipFiles(a.getPath(), zip.getPath(), false);
            fail("existing zip file overwritten");
        } catch (TargetFileExistException expected) {
        }
        ZipWorkShop.zipFiles(a.getPath(), zip.getPath(), true);

        File out = tmp.newFolder("out");
        File old = new File(out, "a.txt");
        Files.write(old.toPath(), "old".getBytes());
        try {
            ZipWorkShop.unzipFile(zip.getPath(), out.getPath(), false);
            fail("existing target folder used");
        } catch (TargetFileExistException expected) {
        }
        // The refused unzip must leave the existing file as it was.
        assertArrayEquals("old".getBytes(), read(old));
        ZipWorkShop.unzipFile(zip.getPath(), out.getPath(), true);
        assertArrayEquals("new".getBytes(), read(old));
    }

    @Test
    public void entryOutsideTargetRefused() throws Throwable {
        File zip = new File(tmp.getRoot(), "evil.zip");
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
            // This name resolves one level above "out", which is the temporary root.
            zos.putNextEntry(new ZipEntry("../evil.txt"));
            zos.write("x".getBytes());
        }
        try {
            ZipWorkShop.unzipFile(zip.getPath(), new File(tmp.getRoot(), "out").getPath(), false);
            fail("entry outside the target extracted");
        } catch (IOException expected) {
        }
        // The entry is refused before anything is written outside the target.
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
    }
}
