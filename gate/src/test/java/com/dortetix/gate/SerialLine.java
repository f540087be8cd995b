package com.dortetix.gate;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The far end of a serial line for tests: a pseudo-terminal made by `script`, in raw mode. The app
 * opens its device ("/dev/" + port()); what the test sends arrives there, what the app writes is
 * collected here. The line stays open until the JVM ends (the app's reader threads never stop, and
 * a closed line would make them spin).
 */
public final class SerialLine {

    private final OutputStream toDevice;
    private final ByteArrayOutputStream fromDevice = new ByteArrayOutputStream();
    private final String port;
    private int seen = 0;

    public SerialLine() throws IOException {
        // The child holds the line till this JVM is gone; `script` relays its master side.
        String child = "tty; stty raw -echo && echo READY; exec sh -c 'while kill -0 "
                + ProcessHandle.current().pid() + " 2>/dev/null; do sleep 1; done'";
        // script -q suppresses its own messages, -f flushes at once, -e passes the child's exit
        // status and -c runs the command; the typescript goes to /dev/null.
        Process process = new ProcessBuilder("script", "-qfec", child, "/dev/null").start();
        toDevice = process.getOutputStream();
        final InputStream in = process.getInputStream();
        StringBuilder head = new StringBuilder();
        int c;
        // Reads one byte at a time, so nothing after READY is taken from the stream the reader
        // thread uses next.
        while (!head.toString().endsWith("READY\n")) {
            if ((c = in.read()) < 0) {
                throw new IOException("no pseudo-terminal: " + head);
            }
            head.append((char) c);
        }
        // The first line is the tty output, e.g. "/dev/pts/3", which gives "pts/3".
        port = head.toString().split("\r?\n")[0].trim().substring("/dev/".length());
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[256];
                int n;
                try {
                    while ((n = in.read(buffer)) > 0) {
                        synchronized (fromDevice) {
                            fromDevice.write(buffer, 0, n);
                        }
                    }
                } catch (IOException e) {
                    // the line is gone with the JVM
                }
            }
        });
        // A daemon, so the reader does not keep the JVM alive.
        reader.setDaemon(true);
        reader.start();
    }

    /** The port setting that reaches this line ("/dev/" + it). */
    public String port() {
        return port;
    }

    public void send(byte... data) throws IOException {
        toDevice.write(data);
        toDevice.flush();
    }

    /**
     * Waits until the app has written these bytes after what was awaited before, running the main
     * looper meanwhile (the app answers there).
     */
    public void await(byte[] expected, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            byte[] out;
            synchronized (fromDevice) {
                out = fromDevice.toByteArray();
            }
            // Matching starts at seen, so an earlier match is never found again, and bytes between
            // matches are skipped.
            for (int i = seen; i + expected.length <= out.length; i++) {
                int j = 0;
                while (j < expected.length && out[i + j] == expected[j]) {
                    j++;
                }
                if (j == expected.length) {
                    // seen moves past the match, so the next await only looks at later bytes.
                    seen = i + j;
                    return;
                }
            }
            Thread.sleep(20);
        }
        // ISO_8859_1 maps each byte to one char, so the checksum byte shows too.
        fail("not written to the line: " + new String(expected, StandardCharsets.ISO_8859_1));
    }

    /** Whether the app has written nothing since what was awaited last. */
    public boolean quiet() {
        synchronized (fromDevice) {
            return fromDevice.size() == seen;
        }
    }

    /** The frame's bytes followed by their sum modulo 256. */
    public static byte[] withChecksum(String frame) {
        byte[] bytes = frame.getBytes(StandardCharsets.US_ASCII);
        byte[] out = new byte[bytes.length + 1];
        int sum = 0;
        for (int i = 0; i < bytes.length; i++) {
            out[i] = bytes[i];
            sum += bytes[i];
        }
        // Only the low byte of the sum is kept, e.g. "AB" gives 65 + 66 = 131, written as 0x83.
        out[bytes.length] = (byte) sum;
        return out;
    }
}
