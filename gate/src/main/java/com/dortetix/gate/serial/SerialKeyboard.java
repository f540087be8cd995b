/*
 * Base class for serial keyboard devices. setSerial opens /dev/<port> with the given baud rate and
 * flags, starts a reader thread and reports the outcome through the delegate's onSerialOpen. The
 * reader loops while running, reading up to recvSize bytes and passing them to onDataReceived,
 * which here only logs and which subclasses can override. stopSerial clears the flag, closes the
 * streams and the port, and waits for the thread. handleKnockStatus maintains the busy flag that
 * isBusy reports.
 */
package com.dortetix.gate.serial;

import android.content.Context;
import android.util.Log;

import android_serialport_api.SerialPort;

import com.dortetix.gate.IKeyboardDelegate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SerialKeyboard {

    protected String serailPort;
    protected IKeyboardDelegate delegate = null;
    /**
     * Buffer size for each read; setSerial sets it before the reader thread starts.
     */
    protected int recvSize;
    protected boolean busy = false;
    protected Context context;

    private SerialPort sp;
    private FileOutputStream mOutputStream;
    private FileInputStream mInputStream;
    private volatile boolean running;
    private Thread thread;

    static ReadWriteLock rwl = new ReentrantReadWriteLock();

    public SerialKeyboard(Context context, IKeyboardDelegate delegate) {
        this.delegate = delegate;
        this.context = context;
        this.running = false;
        this.busy = false;
    }

    protected boolean isBusy() {
        return busy;
    }

    private boolean startSerial()
    {
        // Set before the thread starts, so its loop condition holds on the first check.
        running = true;

        this.thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // running is volatile, so the thread sees it cleared; closing the stream in
                // stopSerial is what unblocks a pending read.
                while (running) {
                    rwl.readLock().lock();
                    try {
                        // Each call is one read of up to recvSize bytes, made under the shared
                        // read lock.
                        recvRawMessage(recvSize);
                    } finally {
                        rwl.readLock().unlock();
                    }
                }

                Log.e(serailPort, "serial thread exits");
            }
        });

        this.thread.start();

        return true;
    }

    private void stopSerial()
    {
        // Cleared before the streams close, so the reader leaves its loop instead of starting
        // another read.
        running = false;


        if (mInputStream != null)
        {
            try {
                mInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Nulled so later sends write nothing and reads return early.
            mInputStream = null;
        }

        if (mOutputStream != null)
        {
            try {
                mOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mOutputStream = null;
        }

        if(sp != null) {
            sp.close();
            sp = null;
        }

        if (this.thread != null)
        {
            try {
                // Waits at most 2 s; an interrupt is ignored, and the reference is dropped either
                // way.
                this.thread.join(2000);
            } catch (InterruptedException e) {
            }
            this.thread = null;
        }
    }

    protected void setSerial(String port, int size, int baudrate, int flag) {

        try {

            // Any port still open is stopped first, the same name included.
            if (sp != null)
            {
                stopSerial();
            }

            recvSize = size;
            serailPort = port;
            this.sp = new SerialPort(new File("/dev/" + port), baudrate, flag);

            // The thread starts before the streams are assigned just below, so its reads return
            // early until then.
            startSerial();

            mInputStream = (FileInputStream) this.sp.getInputStream();
            mOutputStream = (FileOutputStream) this.sp.getOutputStream();

        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The old port was stopped above, so sp is set only if this open succeeded.
        if(sp != null) {
            if (delegate != null) {
                delegate.onSerialOpen(true);
            }
        } else {
            if (delegate != null) {
                delegate.onSerialOpen(false);
            }
        }
    }

    /**
     * Writes nothing when no port is open; write errors are only printed.
     */
    protected void sendRawMessage(byte[] buff) {
        if (mOutputStream != null) {
            try {
                mOutputStream.write(buff);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    protected void sendRawMessage(byte ch) {
        if (mOutputStream != null) {
            try {
                mOutputStream.write(ch);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses a fresh buffer each call; a read that returns 0 or -1 passes nothing on.
     */
    private void recvRawMessage(int len) {

        try {
            int size;
            byte[] buffer = new byte[len];

            if (mInputStream == null) return;

            size = mInputStream.read(buffer);

            if (size > 0) {
                onDataReceived(buffer, size);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first size bytes of buffer hold data from this read.
     */
    protected void onDataReceived(final byte[] buffer, final int size) {
        Log.d(serailPort, "onDataReceived size=" + size + " buff=" + buffer);
    }

    /**
     * Any status other than "ended" marks the keyboard busy; status must be non-null.
     */
    protected void handleKnockStatus(String status, String content) {
        if (status.equals("ended"))
        {
            busy = false;
        } else {
            busy = true;
        }
    }
}
