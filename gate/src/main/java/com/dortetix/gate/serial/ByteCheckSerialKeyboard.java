/*
 * Decodes key presses from a serial keypad that sends binary frames, and drives unlock and
 * heartbeat exchanges with it. onDataReceived scans each chunk for a 0xEA header followed by a
 * length byte, a command byte and a data byte. Key frames go to handleMessageFrame, which builds
 * the dialed number in a 32-byte buffer and reports digits, calls and hangups to the delegate.
 * Response frames confirm an unlock or a heartbeat. A daemon timer sends heartbeats every 15
 * seconds. doUnlock arms a 4-second one-shot timer that reads hasUnlock, which the receive path
 * sets, to report a failed unlock.
 */
package com.dortetix.gate.serial;

import android.content.Context;
import android.util.Log;

import com.dortetix.gate.IKeyboardDelegate;
import com.dortetix.gate.ISerialKeyboard;

import java.util.Timer;
import java.util.TimerTask;

public class ByteCheckSerialKeyboard extends SerialKeyboard implements ISerialKeyboard {

    public final static int MESSAGE_HEAD = 0xEA;   ///报文头
    public final static int MESSAGE_CMD_KEY = 0x01;  //按键命令
    public final static int MESSAGE_DATA_KEY_SHARP = 0x0B;  ///--> Sharp key #
    public final static int MESSAGE_DATA_KEY_STAR = 0x0A;   /// --> Star key *
    public final static int MESSAGE_DATA_KEY_SSARP = 0x0C;   /// --> Two key *#

    public final static int MESSAGE_CMD_RSP = 0x05;     /// Rsp command

    public final static int MESSAGE_CMD_UNCLOCK = 0x81;  //unlock command;
    public final static int MESSAGE_CMD_REQ = 0x84;  //unlock request command;
    public final static int MESSAGE_CMD_HEART = 0x85;  //heartBeat request command;

    /**
     * Shared instance created by getInstance; the public constructor can still make more.
     */
    private static ByteCheckSerialKeyboard instance;
    private boolean hasReact = false;
    private int messageSize;
    /**
     * When false, the periodic task returns without sending a heartbeat.
     */
    protected boolean allowcheck = true;
    /**
     * Volatile because the serial receive path writes it and the unlock-check timer thread reads
     * it.
     */
    private volatile boolean hasUnlock = false;

    /**
     * Dialed keys as ASCII characters; only the first mCount bytes are valid.
     */
    private byte[] mDialed = new byte[32];
    private int mCount = 0;
    private Timer mTimer;
    private TimerTask checktask;

    /**
     * Constructing an instance starts the heartbeat timer at once, so the first heartbeat goes out
     * right away.
     */
    public ByteCheckSerialKeyboard(Context c, IKeyboardDelegate delegate) {
        super(c, delegate);
        setChckTimer();
    }


    /**
     * Later calls return the first instance and ignore their arguments.
     */
    public static ByteCheckSerialKeyboard getInstance(Context c, IKeyboardDelegate delegate) {
        if (instance == null) {
            instance = new ByteCheckSerialKeyboard(c, delegate);
        }
        return instance;
    }


    public String getNumber() {
        return new String(mDialed, 0, mCount);
    }

    @Override
    public void setKnockStatus(String status, String id) {
        // Do nothing
    }

    @Override
    public void doUnlock() {
        // Cleared before sending so that a confirmation from an earlier unlock is not counted for
        // this one.
        hasUnlock = false;
        sendRawMessage(new byte[]{});
        // A new one-shot timer for each call; cancelling it inside run ends its thread once the
        // check is done.
        final Timer unlockCheckTimer = new Timer();
        unlockCheckTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Delay 4 seconds to check unlock status; no confirmation means the unlock failed
                if (!hasUnlock) {
                    delegate.onUnlockStatus(false);
                }
                unlockCheckTimer.cancel();
            }
        }, 4000);
    }

    @Override
    public void openSerial(String device, int baudrate, int flag) {
        super.setSerial(device, 0x100, baudrate, flag);
    }

    @Override
    protected void onDataReceived(final byte[] buffer, final int size) {
        Log.d(serailPort, "onDataReceived size=" + size + " buff=" + buffer);

        for (int i = 0; i < size; i++) {
            // A frame needs the header plus three more bytes, so a header within the last three
            // bytes is skipped. For example, with size 4 a header at index 0 is parsed, because 0
            // + 3 is less than 4.
            if (buffer[i] != (byte) MESSAGE_HEAD || i + 3 >= size) {
                continue;
            } else {
                messageSize = buffer[i + 1];
                Log.d(serailPort, "onDataReceived data=" + messageSize);
                switch (buffer[i + 2]) {
                    case MESSAGE_CMD_KEY: {
                        handleMessageFrame(buffer, i);
                    }
                    break;
                    case MESSAGE_CMD_RSP: {
                        // Masked to 0..255 because the command codes 0x81 and 0x85 do not fit in a
                        // signed byte.
                        int cmd = buffer[i + 3] & 0xFF;
                        if (cmd == MESSAGE_CMD_UNCLOCK) {
                            delegate.onUnlockStatus(true);
                            hasUnlock = true;
                        } else if (cmd == MESSAGE_CMD_HEART) {
                            // heart beat
                            hasReact = true;
                        }
                    }
                    break;
                }
                // Stops after the first header, so any later frame in the same chunk is not
                // handled.
                break;
            }
        }
    }

    private void handleMessageFrame(byte[] buffer, int index) {
        //handle data.
        int data = buffer[index + 3];
        // Key values 0 to 9 become ASCII digits: data 7 stores '7'. Digits past the 32nd are
        // dropped without a report.
        if (data >= 0 && data <= 9) {
            if (mCount < 32) {
                mDialed[mCount++] = (byte) (data + '0');
                Log.d("number", new String(mDialed, 0, mCount));
                if (delegate != null) {
                    delegate.onDigits(new String(mDialed, 0, mCount));
                }
            }
        } else if (data == MESSAGE_DATA_KEY_STAR) {
            // The star key clears the number, reports the now-empty string and then hangs up.
            mCount = 0;
            if (delegate != null) {
                delegate.onDigits(new String(mDialed, 0, mCount));
                delegate.onHangup();
            }
        } else if (data == MESSAGE_DATA_KEY_SHARP) {
            // The number is captured before mCount is reset, so onCall receives what was dialed.
            String PNumber = new String(mDialed, 0, mCount);
            mCount = 0;
            //send call command.
            if (delegate != null) {
                delegate.onCall(PNumber);
            }
            // set digits to call simple now.
            if (delegate != null) {
                delegate.onDigits("call");
            }

        } else if (data == MESSAGE_DATA_KEY_SSARP) {
            // Needs two free slots: mCount is at most 30 here, so after both writes it is at most
            // 32.
            if (mCount + 1 < 32) {
                mDialed[mCount++] = '*';
                mDialed[mCount++] = '#';
                if (delegate != null) {
                    delegate.onDigits(new String(mDialed, 0, mCount));
                }
            }
        }
    }

    //send Heart Beate.
    private void sendHeartBeate() {
        sendRawMessage(new byte[]{});
    }

    //calculate checkSum
    public static byte makeChecksum(String order) {
        // Sums signed bytes from the platform default charset. The cast keeps the low 8 bits: "AB"
        // gives 65 + 66 = 131, which becomes -125 as a byte.
        byte[] bytes = order.getBytes();
        int sum = 0;
        for (int i = 0; i < bytes.length; i++) {
            sum += bytes[i];
        }
        return (byte) (sum % 256);
    }


    /**
     * The null checks ensure at most one timer and one task per instance; the timer is a daemon,
     * so it does not keep the process alive.
     */
    private void setChckTimer() {
        if (mTimer == null) {
            mTimer = new Timer(true);
        }
        if (checktask == null) {
            checktask = new TimerTask() {
                @Override
                public void run() {
                    if (!allowcheck) {
                        return;
                    }
                    // Reset before each send, so it becomes true only if a heartbeat response
                    // arrives after this send.
                    hasReact = false;
                    //send heartbeate
                    sendHeartBeate();
                    try {
                        // Holds the timer thread for 3 seconds after each send; the 15-second
                        // period is counted from each run's start.
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };
            mTimer.schedule(checktask, 0, 15 * 1000);
        }
    }
}
