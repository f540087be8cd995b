/*
 * Stand-in for the serial port device class android_serialport_api.SerialPort (the device and its
 * native part can't be had here): opens the device file itself (a pty, a FIFO or a plain file)
 * for reading and writing; the baud rate and flags are kept, not applied.
 */
package android_serialport_api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class SerialPort {

    private final RandomAccessFile device;
    private final FileInputStream inputStream;
    private final FileOutputStream outputStream;
    private final int baudrate;
    private final int flags;

    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        // The library runs su to chmod an unreadable device; this stub never does.
        if (!device.exists()) {
            throw new FileNotFoundException(device + " (no such device)");
        }
        // One read-write descriptor, as the device is opened: a FIFO opened so does not wait for
        // a peer.
        this.device = new RandomAccessFile(device, "rw");
        this.inputStream = new FileInputStream(this.device.getFD());
        this.outputStream = new FileOutputStream(this.device.getFD());
        this.baudrate = baudrate;
        this.flags = flags;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void close() {
        try {
            device.close();
        } catch (IOException e) {
            // closing a device that is already closed
        }
    }
}
