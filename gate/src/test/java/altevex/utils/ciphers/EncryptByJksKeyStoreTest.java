package altevex.utils.ciphers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EncryptByJksKeyStoreTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Runs keytool from the running JDK. Its merged output is read to the end before waitFor so a
     * full pipe cannot stall it, and a non-zero exit fails the test.
     */
    private void keytool(String... args) throws Exception {
        String[] cmd = new String[args.length + 1];
        cmd[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        System.arraycopy(args, 0, cmd, 1, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
    }

    @Test
    public void rsaByCertificateAndKeystore() throws Exception {
        String ks = new File(tmp.getRoot(), "gate.jks").getPath();
        String cert = new File(tmp.getRoot(), "gate.cer").getPath();
        // The store and key passwords are the same, because decryptByPrivateKeyFromStr takes only
        // one password.
        keytool("-genkeypair", "-alias", "gate", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=gate",
                "-validity", "2", "-storetype", "JKS", "-keystore", ks, "-storepass", "secret1", "-keypass", "secret1");
        keytool("-exportcert", "-alias", "gate", "-keystore", ks, "-storepass", "secret1", "-file", cert);

        // Round-trips non-ASCII text from the exported certificate's public key to the keystore's
        // private key.
        String enc = EncryptByJksKeyStore.encryptByPublicKeyToStr(cert, "门禁 gate");
        assertEquals("门禁 gate", EncryptByJksKeyStore.decryptByPrivateKeyFromStr(ks, "secret1", enc));
    }

    @Test
    public void aesByPassword() throws Exception {
        // The password includes a semicolon and non-ASCII characters.
        String enc = EncryptByJksKeyStore.encryptStr("门禁 gate", "pw;密码");
        assertNotEquals("门禁 gate", enc);
        assertEquals("门禁 gate", EncryptByJksKeyStore.decryptStr(enc, "pw;密码"));

        File plain = tmp.newFile("photo.bin");
        // The 3000 bytes repeat 0 to 255, so every byte value appears and the data spans many
        // cipher blocks.
        byte[] data = new byte[3000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        Files.write(plain.toPath(), data);
        File encrypted = EncryptByJksKeyStore.encryptFile(plain, "enc", "pw");
        // The encrypted file is the source path plus "." and the given suffix.
        assertEquals(plain.getPath() + ".enc", encrypted.getPath());
        File decrypted = EncryptByJksKeyStore.decryptFile(encrypted, "dec", "pw");
        assertArrayEquals(data, Files.readAllBytes(decrypted.toPath()));
    }
}
