/*
 * Encrypts and decrypts data in two independent ways. With RSA, the public key from an X.509
 * certificate file encrypts a UTF-8 string, and the private key from the first entry of a JKS key
 * store decrypts it, with Base64 wrappers for passing the bytes as text. With AES, a 128-bit key
 * is derived by seeding a SHA1PRNG generator with a password. Each encrypt or decrypt call repeats
 * that derivation, for whole files through cipher streams or for strings through Base64. No state
 * is shared between calls: each method reopens its files and rebuilds its key and cipher, and main
 * runs a string round trip.
 */
package altevex.utils.ciphers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Enumeration;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * 使用jks证书文件加解密文件
 * <p>
 * java.security.cert.CertificateFactory;  cf.generateCertificate(InputStream)
 * java.security.KeyStore;                 ks.getInstance("jks")
 *                                         ks.load(InputStream,password.toCharArray())
 */
@SuppressWarnings("all")
public class EncryptByJksKeyStore {
    /**
     * 根据公钥证书加密
     */
    public static byte[] encryptByPublicKeyToBytes(final String certPath, final String plainText) throws CertificateException, IOException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        // The certificate file must hold an X.509 certificate, and generateCertificate parses the
        // first one from the stream. The stream is closed in finally even when parsing throws.
        CertificateFactory certificatefactory = CertificateFactory.getInstance("X.509");
        FileInputStream fis = null;
        X509Certificate cert;
        try {
            fis = new FileInputStream(certPath);
            cert = (X509Certificate) certificatefactory.generateCertificate(fis);
        } finally {
            if (fis != null) fis.close();
        }
        // Only the public key is taken; the certificate's validity dates and chain are not
        // examined here.
        PublicKey publicKey = cert.getPublicKey();
        // "UTF8" is an accepted alias of UTF-8, so decryptByPrivateKeyFromBytes, which decodes
        // with "UTF-8", gets back the same text.
        byte[] data = plainText.getBytes("UTF8");
        // PKCS#1 v1.5 padding takes at least 11 bytes, so with a 2048-bit key the UTF-8 input may
        // be at most 256 - 11 = 245 bytes, and longer input makes doFinal throw
        // IllegalBlockSizeException. The result is always the key size, 256 bytes here, and
        // differs between calls because the padding is random.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(data);
    }

    /**
     * Base64 of a 256-byte result is 344 characters (86 groups of 4, the last ending in "==");
     * decryptByPrivateKeyFromStr reverses this step.
     */
    public static String encryptByPublicKeyToStr(final String certPath, final String plainText) throws InvalidKeyException, CertificateException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, IOException {
        byte[] data = encryptByPublicKeyToBytes(certPath, plainText);
        return Base64.getEncoder().encodeToString(data);
    }

    /**
     * 根据私钥证书解密
     */
    public static String decryptByPrivateKeyFromBytes(final String keyStorePath, final String password, final byte[] encryptedData) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, UnrecoverableKeyException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        // The store must be in JKS format; its integrity password is trimmed of surrounding
        // whitespace before loading.
        KeyStore keyStore = KeyStore.getInstance("jks");
        String alias = null;
        FileInputStream ksfis = null;
        try {
            ksfis = new FileInputStream(keyStorePath);
            keyStore.load(ksfis, password.trim().toCharArray());
        } finally {
            if (ksfis != null) ksfis.close();
        }
        // Only the first alias from the enumeration is used, so the store is expected to hold a
        // single private-key entry; if it has no entries, alias stays null and is passed on as is.
        Enumeration<String> aliasenum = keyStore.aliases();
        if (aliasenum.hasMoreElements()) {
            alias = aliasenum.nextElement();
            // Diagnostic output on standard out shows which entry was picked and whether it is a
            // key entry.
            System.out.println("alias=[" + alias + "]");
        }
        System.out.println("is key entry = " + keyStore.isKeyEntry(alias));
        // The key password is used exactly as given, while the store password above was trimmed,
        // so a value with surrounding spaces reaches load trimmed but reaches getKey untouched.
        Key key = keyStore.getKey(alias, password.toCharArray());
        // The cast throws ClassCastException if the chosen entry holds a secret key rather than a
        // private key.
        PrivateKey privateKey = (PrivateKey) key;
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        // The input must be one RSA block made with the matching public key; a different key or
        // altered bytes make doFinal throw BadPaddingException.
        byte[] decryptedData = cipher.doFinal(encryptedData);
        return new String(decryptedData, "UTF-8");
    }

    public static String decryptByPrivateKeyFromStr(final String keyStorePath, final String password, final String encryptedBase64Data) throws UnrecoverableKeyException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, CertificateException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, IOException {
        // The basic Base64 decoder rejects line breaks and characters outside its alphabet with
        // IllegalArgumentException, so wrapped text must be joined first.
        byte[] encryptedData = Base64.getDecoder().decode(encryptedBase64Data);
        return decryptByPrivateKeyFromBytes(keyStorePath, password, encryptedData);
    }

    /**
     * 根据密码加密文件,文件名 xx.extName
     */
    public static File encryptFile(File file, String extName, String password) throws IOException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
        File encryptedFile = null;
        InputStream fis = null;
        OutputStream fos = null;
        CipherInputStream cipherInputStream = null;
        try {
            fis = new FileInputStream(file);
            // The output sits beside the input, so /data/a.txt with extName "enc" becomes
            // /data/a.txt.enc, and an existing file of that name is overwritten.
            encryptedFile = new File(file.getAbsolutePath() + "." + extName);
            fos = new FileOutputStream(encryptedFile);

            // 密钥生成器
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            // 初始化密钥生成器。使用秘钥字符串来生成密钥
            SecureRandom random = SecureRandom.getInstance("SHA1PRNG", Security.getProvider("SUN"));
            // Seeding SHA1PRNG before it produces any output fixes its sequence by the seed, so
            // the same password gives the same 128-bit key, and decryptFile repeats these steps to
            // get it back. getBytes() uses the platform default charset here, while the string
            // methods use UTF-8, so file keys and string keys match only when both encodings give
            // the same bytes for the password.
            random.setSeed(password.getBytes());
            keyGenerator.init(128, random);
            // 获取秘钥
            SecretKey secretKey = keyGenerator.generateKey();

            // Cipher加密算法操作类
            Cipher cipher = Cipher.getInstance("AES");
            // 初始化cipher 设置为加密模式，并设置秘钥
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            // "AES" alone selects the provider's default mode and padding (ECB with PKCS5 padding
            // in the standard JDK provider), so no IV is produced and decryption needs only the
            // key. CipherInputStream encrypts as it is read, and it emits the final padded block
            // only when the file reaches its end.
            cipherInputStream = new CipherInputStream(fis, cipher);

            // 重复从in当中读取内容，并写到out当中
            byte[] b = new byte[1024];
            int i = 0;
            // A read may return fewer than 1024 bytes, so only i bytes are written. The output is
            // the input length rounded up to the next multiple of 16, always with some padding: a
            // 1000-byte file becomes 1008 bytes, and a 1024-byte file becomes 1040.
            while ((i = cipherInputStream.read(b)) != -1) {
                fos.write(b, 0, i);
                fos.flush();
            }
        } finally {
            // The finally block releases every handle even when encryption fails; in that case the
            // output file has already been created and may hold partial data.
            if (fos != null) fos.close();
            if (cipherInputStream != null) cipherInputStream.close();
            if (fis != null) fis.close();
        }
        return encryptedFile;
    }

    // 解密
    public static File decryptFile(File inputFile, String extName, String password) throws IOException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
        // 密钥生成器
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        // 初始化密钥生成器。使用秘钥字符串来生成密钥
        SecureRandom random = SecureRandom.getInstance("SHA1PRNG", Security.getProvider("SUN"));
        // This is the same derivation as in encryptFile, including the default-charset password
        // bytes, so only the same password reproduces the key used for encryption.
        random.setSeed(password.getBytes());
        keyGenerator.init(128, random);
        // 获取秘钥
        SecretKey secretKey = keyGenerator.generateKey();
        byte[] encoded = secretKey.getEncoded();
        // Wrapping the encoded bytes in a SecretKeySpec yields an AES key equivalent to the
        // generated one.
        SecretKeySpec key = new SecretKeySpec(encoded, "AES");

        // 加密算法和秘钥
        Cipher cipher = Cipher.getInstance("AES");
        // The default "AES" transformation must match the one encryptFile used, or the padding
        // will not line up.
        cipher.init(Cipher.DECRYPT_MODE, key);

        InputStream inputStream = null;
        CipherOutputStream cipherOutputStream = null;
        OutputStream decryptedOutputStream = null;
        File decryptedFile = null;
        try {
            // The extension is appended, not stripped: a.txt.enc with "dec" becomes a.txt.enc.dec,
            // overwriting any file of that name.
            decryptedFile = new File(inputFile.getAbsolutePath() + "." + extName);
            inputStream = new FileInputStream(inputFile);
            decryptedOutputStream = new FileOutputStream(decryptedFile);
            // Ciphertext is written into CipherOutputStream, which writes plaintext into the file;
            // the last block is decrypted and its padding removed only when this stream is closed.
            cipherOutputStream = new CipherOutputStream(decryptedOutputStream, cipher);

            byte[] buffer = new byte[1024];
            int len = 0;
            // read returns -1 at end of file, and writing only len bytes keeps a short last read
            // from adding stale buffer contents.
            while ((len = inputStream.read(buffer)) >= 0) {
                cipherOutputStream.write(buffer, 0, len);
            }
        } finally {
            // The cipher stream is closed first, so its final decrypted block goes through the
            // still-open file stream; closing a CipherOutputStream also closes
            // decryptedOutputStream, so the last close acts on a stream that is already closed.
            if (cipherOutputStream != null) cipherOutputStream.close();
            if (inputStream != null) inputStream.close();
            if (decryptedOutputStream != null) decryptedOutputStream.close();
        }
        return decryptedFile;
    }

    /**
     * 加密
     */
    public static String encryptStr(String plainText, String password) throws NoSuchAlgorithmException, UnsupportedEncodingException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        // 密钥生成器
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        // 初始化密钥生成器。使用秘钥字符串来生成密钥
        SecureRandom random = SecureRandom.getInstance("SHA1PRNG", Security.getProvider("SUN"));
        // The UTF-8 bytes of the password seed the generator, so the key depends on the exact
        // characters, and decryptStr must receive the identical password.
        random.setSeed(password.getBytes("UTF-8"));
        keyGenerator.init(128, random);
        // 获取秘钥
        SecretKey secretKey = keyGenerator.generateKey();
        byte[] encoded = secretKey.getEncoded();

        SecretKeySpec key = new SecretKeySpec(encoded, "AES");
        // 加密算法和秘钥
        Cipher cipher = Cipher.getInstance("AES");
        // The ciphertext length is the UTF-8 length rounded up to the next multiple of 16, with at
        // least one padding byte. For example, 20 bytes become 32 bytes, which is 44 Base64
        // characters, and 32 bytes become 48.
        byte[] byteContent = plainText.getBytes("UTF-8");
        cipher.init(Cipher.ENCRYPT_MODE, key);

        byte[] encryptBytes = cipher.doFinal(byteContent);
        // This Base64 text is the form decryptStr expects as its first argument.
        return Base64.getEncoder().encodeToString(encryptBytes);
    }

    /**
     * Mirrors encryptStr with the same seed bytes, key size and transformation; any other password
     * gives a different key, and doFinal then usually throws BadPaddingException.
     */
    public static String decryptStr(String encryptedBase64Data, String password) throws NoSuchAlgorithmException, UnsupportedEncodingException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        SecureRandom random = SecureRandom.getInstance("SHA1PRNG", Security.getProvider("SUN"));
        random.setSeed(password.getBytes("UTF-8"));
        keyGenerator.init(128, random);
        SecretKey secretKey = keyGenerator.generateKey();
        byte[] encoded = secretKey.getEncoded();
        SecretKeySpec key = new SecretKeySpec(encoded, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        // Invalid Base64 throws IllegalArgumentException here, before any decryption is tried.
        byte[] encryptedData = Base64.getDecoder().decode(encryptedBase64Data);
        cipher.init(Cipher.DECRYPT_MODE, key);
        // If the decoded length is not a multiple of 16, doFinal throws IllegalBlockSizeException
        // instead of returning text.
        byte[] decryptBytes = cipher.doFinal(encryptedData);
        return new String(decryptBytes, "UTF-8");
    }

    /**
     * 测试加解密字符串
     */
    public static void main(String[] args) throws UnrecoverableKeyException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, CertificateException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, IOException {
        // The test message mixes non-ASCII and ASCII text and is long enough to span many AES
        // blocks.
        String message = "\u6939\ue100\u53da\u9422\u832c\u75ae\u7ec9\ue21a\ue69b\u95b2\u6220\u7ca1;\u9359\ufffd;\u6d5c\u55da\u0412\u9357\u2103\ue134\u6d5c\u55da\u5782\u9354\u67e5\u6a0b\u947e\u535e\u53a0\u93c3\u5815\u68ff\u935f\u59a0}:kj;lkjaf;kasf;lksaj;lajskljak;fkla\u5bee\ufffd\u9359\u6220\u8c62\u9357\u2033\u5f42\u93c0\ufffd;\u93be\u6391\u7d11\u5a09\u66de\u7de5\u9359\ufffd;\u7ef1\ue21d\ue178\u93b7\u590a\u304b;\u93b7\u590a\u7d11\u7f01\u5fda\u5782;\u704f\u904d\u6a0b\u934f\u5910\u69fb\u9429\u6945\u6523{}\u7480\ufe40\u5c13\u9417\u56e7\u5e53\u9363\u3223\ue125\u6fe1\u509a\u5df1\u6769\ue0a2\u645dipuiptv 0000000    \u9367\u5ea1\u6f55\u9367\ufffd\u942a\u5b2b\u69c5\u9353\ufffd;\u9359\u544a\u7876\u93c0\ufffd;\u93be\u6391\u7d11\u5a09\u66de\u7de5\u9359\ufffd;\u7ef1\ue21d\ue178\u93b7\u590a\u304b;\u93b7\u590a\u7d11\u7f01\u5fda\u5782;\u704f\u904d\u6a0b\u93c0\ufffd;\u93be\u6391\u7d11\u5a09\u66de\u7de5\u9359\ufffd;\u7ef1\ue21d\ue178\u93b7\u590a\u304b;\u93b7\u590a\u7d11\u7f01\u5fda\u5782;\u704f\u904d\u6a0b\u93c0\ufffd;\u93be\u6391\u7d11\u5a09\u66de\u7de5\u9359\ufffd;\u7ef1\ue21d\ue178\u93b7\u590a\u304b;\u93b7\u590a\u7d11\u7f01\u5fda\u5782;\u704f\u904d\u6a0b\u93c0\ufffd;\u93be\u6391\u7d11\u5a09\u66de\u7de5\u9359\ufffd;\u7ef1\ue21d\ue178\u93b7\u590a\u304b;\u93b7\u590a\u7d11\u7f01\u5fda\u5782;\u704f\u904d\u6a0b\u93c0\ufffd;\u93be\u6391\u7d11\u5a09\u66de\u7de5\u9359\ufffd;\u7ef1\ue21d\ue178\u93b7\u590a\u304b;\u93b7\u590a\u7d11\u7f01\u5fda\u5782;\u704f\u904d\u6a0b\u9359\uff44\u62a4;\u95c3\u630e\uff0e\u5a34\u56e8\u78fc\u95c4\u52ee\u7e4e\u93b5\uff45\u5f42\u9357\u2033\u5d46\u9359\u75dcjkj\u9a9e\u6735\u7b09\u9a9e\u6735\u7b09j;klfjaf gfsgsggs888888888888888888888888888888kj;lllllllllllllllllllllllllllllllllllllllllllllllllllllllllllllllllllllllllllllllllllllll";
        System.out.println(message);
        // length() counts UTF-16 code units, not the UTF-8 bytes that get encrypted, so it does
        // not give the ciphertext length directly.
        System.out.println(message.length());

        // A long mixed-character password is used; only its UTF-8 bytes matter, as the generator
        // seed.
        String encMsg = encryptStr(message, "jk;jklj;lj;jk;kj\u704f\ufffd;\u7ecc\u70d8\u6581;\u93be\u6391\u7d11\u5a09\u66de\u7de5\u9359\ufffd;\u7ef1\ue21d\ue178\u93b7\u590a\u304b;\u93b7\u590a\u7d11\u7f01\u5fda\u5782;\u704f\u904d\u6a0b\u93c0\ufffd;\u93be\u6391\u7d11\u5a09\u66de\u7de5\u9359\ufffd;\u7ef1\ue21d\ue178\u93b7\u590a\u304b;\u93b7\u590a\u7d11\u7f01\u5fda\u5782;\u704f\u904d\u6a0b\u93c0\ufffd;\u93be\u6391\u7d11\u5a09\u66de\u7de5\u9359\ufffd;\u7ef1\ue21d\ue178\u93b7\u590a\u304b;\u93b7\u590a\u7d11\u7f01\u5fda\u5782;\u704f\u904d\u6a0b\u93c0\ufffd;\u93be\u6391\u7d11\u5a09\u66de\u7de5\u9359\ufffd;\u7ef1\ue21d\ue178\u93b7\u590a\u304b;\u93b7\u590a\u7d11\u7f01\u5fda\u5782;\u704f\u904d\u6a0b\u93c0\ufffd;\u93be\u6391\u7d11\u5a09\u66de\u7de5\u9359\ufffd;\u7ef1\ue21d\ue178\u93b7\u590a\u304b;\u93b7\u590a\u7d11\u7f01\u5fda\u5782;\u704f\u904d\u6a0b\u93c0\ufffd;\u93be\u6391\u7d11\u5a09\u66de\u7de5\u9359\ufffd;\u7ef1\ue21d\ue178\u93b7\u590a\u304b;\u93b7\u590a\u7d11\u7f01\u5fda\u5782;\u704f\u904d\u6a0b\u93c0\ufffd;\u93be\u6391\u7d11\u5a09\u66de\u7de5\u9359\ufffd;\u7ef1\ue21d\ue178\u93b7\u590a\u304b;\u93b7\u590a\u7d11\u7f01\u5fda\u5782;\u704f\u904d\u6a0b\u93c0\ufffd;\u93be\u6391\u7d11\u5a09\u66de\u7de5\u9359\ufffd;\u7ef1\ue21d\ue178\u93b7\u590a\u304b;\u93b7\u590a\u7d11\u7f01\u5fda\u5782;\u704f\u904d\u6a0b\u93c0\ufffd;\u93be\u6391\u7d11\u5a09\u66de\u7de5\u9359\ufffd;\u7ef1\ue21d\ue178\u93b7\u590a\u304b;\u93b7\u590a\u7d11\u7f01\u5fda\u5782;\u704f\u904d\u6a0b\u93c0\ufffd;\u93be\u6391\u7d11\u5a09\u66de\u7de5\u9359\ufffd;\u7ef1\ue21d\ue178\u93b7\u590a\u304b;\u93b7\u590a\u7d11\u7f01\u5fda\u5782;\u704f\u904d\u6a0b\u93c0\ufffd;\u93be\u6391\u7d11\u5a09\u66de\u7de5\u9359\ufffd;\u7ef1\ue21d\ue178\u93b7\u590a\u304b;\u93b7\u590a\u7d11\u7f01\u5fda\u5782;\u704f\u904d\u6a0b\u93c0\ufffd;\u93be\u6391\u7d11\u5a09\u66de\u7de5\u9359\ufffd;\u7ef1\ue21d\ue178\u93b7\u590a\u304b;\u93b7\u590a\u7d11\u7f01\u5fda\u5782;\u704f\u904d\u6a0b\u93c0\ufffd;\u93be\u6391\u7d11\u5a09\u66de\u7de5\u9359\ufffd;\u7ef1\ue21d\ue178\u93b7\u590a\u304b;\u93b7\u590a\u7d11\u7f01\u5fda\u5782;\u704f\u904d\u6a0b\u93c0\ufffd;\u93be\u6391\u7d11\u5a09\u66de\u7de5\u9359\ufffd;\u7ef1\ue21d\ue178\u93b7\u590a\u304b;\u93b7\u590a\u7d11\u7f01\u5fda\u5782;\u704f\u904d\u6a0b\u93c0\ufffd;\u93be\u6391\u7d11\u5a09\u66de\u7de5\u9359\ufffd;\u7ef1\ue21d\ue178\u93b7\u590a\u304b;\u93b7\u590a\u7d11\u7f01\u5fda\u5782;\u704f\u904d\u6a0b\u9350\u6d9a\u2516\u95c2\ufffd;\u7ef1\ue21d\ue178\u7481\ufffd;\u93c3\u546d\ue179;\u704f\ufffd ;");
        System.out.println(encMsg.length());
        System.out.println(encMsg);
        // Decrypting with the identical password should print the original message, which confirms
        // the round trip.
        String decMsg = decryptStr(encMsg, "jk;jklj;lj;jk;kj\u704f\ufffd;\u7ecc\u70d8\u6581;\u93be\u6391\u7d11\u5a09\u66de\u7de5\u9359\ufffd;\u7ef1\ue21d\ue178\u93b7\u590a\u304b;\u93b7\u590a\u7d11\u7f01\u5fda\u5782;\u704f\u904d\u6a0b\u93c0\ufffd;\u93be\u6391\u7d11\u5a09\u66de\u7de5\u9359\ufffd;\u7ef1\ue21d\ue178\u93b7\u590a\u304b;\u93b7\u590a\u7d11\u7f01\u5fda\u5782;\u704f\u904d\u6a0b\u93c0\ufffd;\u93be\u6391\u7d11\u5a09\u66de\u7de5\u9359\ufffd;\u7ef1\ue21d\ue178\u93b7\u590a\u304b;\u93b7\u590a\u7d11\u7f01\u5fda\u5782;\u704f\u904d\u6a0b\u93c0\ufffd;\u93be\u6391\u7d11\u5a09\u66de\u7de5\u9359\ufffd;\u7ef1\ue21d\ue178\u93b7\u590a\u304b;\u93b7\u590a\u7d11\u7f01\u5fda\u5782;\u704f\u904d\u6a0b\u93c0\ufffd;\u93be\u6391\u7d11\u5a09\u66de\u7de5\u9359\ufffd;\u7ef1\ue21d\ue178\u93b7\u590a\u304b;\u93b7\u590a\u7d11\u7f01\u5fda\u5782;\u704f\u904d\u6a0b\u93c0\ufffd;\u93be\u6391\u7d11\u5a09\u66de\u7de5\u9359\ufffd;\u7ef1\ue21d\ue178\u93b7\u590a\u304b;\u93b7\u590a\u7d11\u7f01\u5fda\u5782;\u704f\u904d\u6a0b\u93c0\ufffd;\u93be\u6391\u7d11\u5a09\u66de\u7de5\u9359\ufffd;\u7ef1\ue21d\ue178\u93b7\u590a\u304b;\u93b7\u590a\u7d11\u7f01\u5fda\u5782;\u704f\u904d\u6a0b\u93c0\ufffd;\u93be\u6391\u7d11\u5a09\u66de\u7de5\u9359\ufffd;\u7ef1\ue21d\ue178\u93b7\u590a\u304b;\u93b7\u590a\u7d11\u7f01\u5fda\u5782;\u704f\u904d\u6a0b\u93c0\ufffd;\u93be\u6391\u7d11\u5a09\u66de\u7de5\u9359\ufffd;\u7ef1\ue21d\ue178\u93b7\u590a\u304b;\u93b7\u590a\u7d11\u7f01\u5fda\u5782;\u704f\u904d\u6a0b\u93c0\ufffd;\u93be\u6391\u7d11\u5a09\u66de\u7de5\u9359\ufffd;\u7ef1\ue21d\ue178\u93b7\u590a\u304b;\u93b7\u590a\u7d11\u7f01\u5fda\u5782;\u704f\u904d\u6a0b\u93c0\ufffd;\u93be\u6391\u7d11\u5a09\u66de\u7de5\u9359\ufffd;\u7ef1\ue21d\ue178\u93b7\u590a\u304b;\u93b7\u590a\u7d11\u7f01\u5fda\u5782;\u704f\u904d\u6a0b\u93c0\ufffd;\u93be\u6391\u7d11\u5a09\u66de\u7de5\u9359\ufffd;\u7ef1\ue21d\ue178\u93b7\u590a\u304b;\u93b7\u590a\u7d11\u7f01\u5fda\u5782;\u704f\u904d\u6a0b\u93c0\ufffd;\u93be\u6391\u7d11\u5a09\u66de\u7de5\u9359\ufffd;\u7ef1\ue21d\ue178\u93b7\u590a\u304b;\u93b7\u590a\u7d11\u7f01\u5fda\u5782;\u704f\u904d\u6a0b\u93c0\ufffd;\u93be\u6391\u7d11\u5a09\u66de\u7de5\u9359\ufffd;\u7ef1\ue21d\ue178\u93b7\u590a\u304b;\u93b7\u590a\u7d11\u7f01\u5fda\u5782;\u704f\u904d\u6a0b\u93c0\ufffd;\u93be\u6391\u7d11\u5a09\u66de\u7de5\u9359\ufffd;\u7ef1\ue21d\ue178\u93b7\u590a\u304b;\u93b7\u590a\u7d11\u7f01\u5fda\u5782;\u704f\u904d\u6a0b\u9350\u6d9a\u2516\u95c2\ufffd;\u7ef1\ue21d\ue178\u7481\ufffd;\u93c3\u546d\ue179;\u704f\ufffd ;");
        System.out.println(decMsg);
    }
}
