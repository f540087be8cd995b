/*
 * Runs a text-based serial protocol with a keypad/lock controller. Incoming bytes collect in a
 * 128-byte buffer, from which onDataReceived cuts complete frames and passes them to handleFrame.
 * handleFrame dispatches on a one-character type to call, hangup, unlock, alarm, heartbeat and
 * card-check handling. Outgoing frames are built by createSendMessage and sent by sendOrderMessage
 * with a trailing checksum byte. A daemon timer sends heartbeats every 10 seconds while allowcheck
 * is true. Calls and the knock status turn allowcheck off while the line is busy and back on
 * afterwards.
 */
package com.dortetix.gate.serial;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dortetix.gate.GateCardManager;
import com.dortetix.gate.IKeyboardDelegate;
import com.dortetix.gate.ISerialKeyboard;

import java.util.Timer;
import java.util.TimerTask;

public class SanyiSerialKeyboard extends SerialKeyboard implements ISerialKeyboard {

    public static final String KB_LOCK_HOST = "";
    public static final String KB_LOCK_KEYBOARD = "";

    public static final String KB_LOCK_MAGIC_STR = "";

    public static final String KB_LOCK_CMD_CALL_REQ = "1";
    public static final String KB_LOCK_CMD_CALL_RSP = "2";
    public static final String KB_LOCK_CMD_HUNGUP_REQ = "3";
    public static final String KB_LOCK_CMD_HUNGUP_RSP = "4";
    public static final String KB_LOCK_CMD_OPENDOOR_REQ = "5";
    public static final String KB_LOCK_CMD_OPENDOOR_RSP = "6";
    public static final String KB_LOCK_CMD_HEARTBEAT_REQ = "7";
    public static final String KB_LOCK_CMD_HEARTBEAT_RSP = "8";
    public static final String KB_LOCK_CMD_ALARM_REQ = "9";
    public static final String KB_LOCK_CMD_ALARM_RSP = "";
    //定义照片信息报文请求,键盘给服务为请求，服务器回应为应答
    public static final String KB_LOCK_CMD_PHOTO_REQ = "";
    public static final String KB_LOCK_CMD_PHOTO_RSP = "";
    /**
     * A 9-character header followed by at least one data character.
     */
    public static final int KB_LOCK_MIN_FRAME_SIZE = 10;
    public static final int SUCCESS = 0x191;
    public static final int FAILED = 0x190;
    private static String SERIAL_TAG = SanyiSerialKeyboard.class.getName();
    private static SanyiSerialKeyboard instance;

    private boolean hasReact = false;
    protected boolean allowcheck = true;
    private Timer mTimer;
    private TimerTask checktask;

    /**
     * Starts heartbeat checking immediately after construction.
     */
    public SanyiSerialKeyboard(Context c, IKeyboardDelegate delegate) {
        super(c, delegate);
        allowcheck = true;
        setChckTimer();
    }

    public static SanyiSerialKeyboard getInstance(Context c, IKeyboardDelegate delegate) {
        if (instance == null) {
            instance = new SanyiSerialKeyboard(c, delegate);
        }
        return instance;
    }

    @Override
    public void doUnlock() {
        // Discards any partly received frame before asking the controller to open the door.
        mCount = 0;
        sendSerialMessage(KB_LOCK_CMD_OPENDOOR_REQ, "*0#", 0);
    }

    @Override
    public void setKnockStatus(String status, String id) {
        super.handleKnockStatus(status, id);
        if (status.equals("ended")) {
            // Send Hang up message.
            sendHangup(id);
        }
        // Heartbeats pause while the base class reports busy and resume once it does not.
        if (allowcheck && isBusy()) {
            allowcheck = false;
        } else if (!allowcheck && !isBusy()) {
            allowcheck = true;
        }
    }

    private void sendHangup(String id) {
        sendSerialMessage(KB_LOCK_CMD_HUNGUP_REQ, id, 0);
    }

    @Override
    public void openSerial(String device, int baudrate, int flag) {
        mCount = 0;
        // Resets the receive buffer so that bytes from an earlier session are not parsed.
        super.setSerial(device, 64, baudrate, flag);
    }

    private byte[] mBuffer = new byte[128];
    private int mCount = 0;

    @Override
    protected void onDataReceived(final byte[] buffer, final int size) {
        Log.d(serailPort, new String(buffer, 0, size) + " onDataReceived size=" + size + ", mCount=" + mCount);

        for (int i = 0; i < size; i++) {
            // Bytes that arrive after the buffer is full are dropped.
            if (mCount < 128) {
                mBuffer[mCount++] = buffer[i];
            }
        }

        if (mCount < KB_LOCK_MIN_FRAME_SIZE) {
            return;
        }
        // A full buffer is discarded entirely; with mCount at 0 the scan below finds nothing.
        if (mCount >= 128) {
            mCount = 0;
        }

        Log.d(serailPort, "mBuffer Str =>" + new String(mBuffer, 0, mCount));
        boolean cont = true;
        while (cont) {
            cont = false;
            // number of leading bytes to drop from the buffer
            int pos = 0;
            for (int i = 0; i <= (mCount - KB_LOCK_MIN_FRAME_SIZE); i++) {
                if (new String(mBuffer, i, KB_LOCK_MAGIC_STR.length()).equals(KB_LOCK_MAGIC_STR)) {
                    // The length field is one hex digit after the magic string and 8 more
                    // characters. The frame spans 9 header characters plus that many data
                    // characters: digit '3' gives 10 + 3 - 1 = 12.
                    int targetSize = KB_LOCK_MIN_FRAME_SIZE +
                            Character.digit(mBuffer[i + KB_LOCK_MAGIC_STR.length() + 1 + 6 + 1], 16) - 1;
                    if (i + KB_LOCK_MAGIC_STR.length() + 1 + 6 + 1 <= mBuffer.length) {
                        if ("".equals(new String(mBuffer, i + KB_LOCK_MAGIC_STR.length() + 1 + 6 + 1, 1))) {
                            targetSize = KB_LOCK_MIN_FRAME_SIZE + 0x14 - 1;
                        }
                    }
                    // Character.digit returns -1 for a non-hex character, giving 8, so this
                    // position is skipped.
                    if (targetSize < KB_LOCK_MIN_FRAME_SIZE - 1) {
                        continue;
                    }

                    // A complete frame is handled, and everything up to its end is marked for
                    // removal.
                    if (mCount >= (i + targetSize)) {
                        handleFrame(new String(mBuffer, i, targetSize));
                        pos = i + targetSize;
                        break;
                    }
                    // The frame is incomplete, so only the bytes before its header are marked for
                    // removal and the partial frame waits for more data. The scan continues, so a
                    // later header can replace this position.
                    pos = i;
                    if (targetSize > 30) {
                        pos += 1;
                    }
                }
            }

            // Shifts the unconsumed bytes to the front and scans again, since the buffer may hold
            // another frame.
            if (pos != 0) {
                if (pos < mCount) {
                    for (int i = 0; i < (mCount - pos); i++) {
                        mBuffer[i] = mBuffer[pos + i];
                    }
                    mCount = mCount - pos;
                    cont = true;
                } else {
                    mCount = 0;
                }
            }
        }

    }

    private void handleFrame(String buffer) {
        // The first 9 characters are the header and the rest is the payload. The type is read at
        // index 6 and the length from the same position the scanner used.
        String protocol = buffer.substring(0, 9);
        String msg = buffer.substring(9);
        String type = String.valueOf(protocol.charAt(6));
        int size = 0;
        if ("".equals(String.valueOf(protocol.charAt(KB_LOCK_MAGIC_STR.length() + 1 + 6 + 1)))) {
            size = 0x14;
        } else {
            size = Character.digit(protocol.charAt(KB_LOCK_MAGIC_STR.length() + 1 + 6 + 1), 16);
        }
        // Rejects a non-hex length (-1) or one longer than the payload, so substring cannot throw.
        if (size < 0 || size > msg.length()) {
            return;
        }
        String data = msg.substring(0, size);

        Log.d("tag", buffer + "" + type + "" + size + "" + data);

        if (type.equals(KB_LOCK_CMD_CALL_REQ)) {
            //call request.
            allowcheck = false;
            Log.d("tag", "" + data);
            if (delegate != null) {
                delegate.onCall(data);
            }
            //send call response.
            sendSerialMessage(KB_LOCK_CMD_CALL_RSP, data, 0);
        } else if (type.equals(KB_LOCK_CMD_HUNGUP_REQ)) {
            // hangup. and check data if is the id.
            allowcheck = true;
            if (delegate != null) {
                delegate.onHangup();
            }
            sendSerialMessage(KB_LOCK_CMD_HUNGUP_RSP, "0", 0);
        } else if (type.equals(KB_LOCK_CMD_OPENDOOR_RSP)) {
            if (delegate != null) {
                delegate.onUnlockStatus(data.equalsIgnoreCase(""));
            }
        } else if (type.equals(KB_LOCK_CMD_HEARTBEAT_REQ)) {
            // heart beat. response.
            sendSerialMessage(KB_LOCK_CMD_HEARTBEAT_RSP, "*0#", 0);
        } else if (type.equals(KB_LOCK_CMD_ALARM_REQ)) {
            // alarm.
            callCenterNumber();
            sendSerialMessage(KB_LOCK_CMD_ALARM_RSP, "0", 0);
        } else if (type.equals(KB_LOCK_CMD_HEARTBEAT_RSP)) {
            // heart beat. response.
            hasReact = true;
        } else if (type.equals(KB_LOCK_CMD_PHOTO_RSP) && data.length() > 2) {
            // The first two payload characters go to checkCardInfos as its cid argument and the
            // rest as the card number.
            String cid = data.substring(0, 2);
            String cardId = data.substring(2);
            Log.d("tag", "读取到的卡号" + cardId);
            GateCardManager manager = new GateCardManager(context, null);
            manager.checkCardInfos(cid, cardId, new GateCardManager.CardResult() {
                @Override
                public void result(String id, boolean open, boolean known) {
                    if (open) {
                        sendSerialMessage(KB_LOCK_CMD_OPENDOOR_REQ, "*0#", 0);
                    }
                    Log.d("tag", known + "" + "\n 是否开锁成功==》" + open);
                    sendSerialMessage(KB_LOCK_CMD_PHOTO_REQ, known ? "01" : "00", 0);
                    Toast.makeText(context, open ? "" : "", Toast.LENGTH_SHORT).show();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("open", open);
                    context.sendBroadcast(new Intent("com.menmo.gate.UNLOCK_PLAYER").putExtras(bundle));
                }
            });
        }

    }

    private void callCenterNumber() {
        // Alarm.

        if (delegate != null) {
            // An alarm places a call to the fixed number "0000".
            delegate.onCall("0000");
        }
    }


    /**
     * Each run makes up to three attempts numbered 0, 1, 2 as recNum, waiting 2 seconds after each
     * and stopping once a response sets hasReact.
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
                    Log.d("send", "");
                    hasReact = false;
                    //send heartbeate
                    for (int i = 0; i < 3; i++) {
                        sendSerialMessage(KB_LOCK_CMD_HEARTBEAT_REQ, "0", i);
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if (hasReact) {
                            break;
                        }
                    }
                }
            };
            mTimer.schedule(checktask, 0, 10 * 1000);
        }
    }


    private void sendOrderMessage(String order) {
        //获取校验位
        byte lastByte = makeChecksum(order);

        // The frame text and its checksum byte go out as two separate writes.
        sendRawMessage(order.getBytes());

        ///send last byte
        sendRawMessage(lastByte);
    }

    /**
     * Builds the magic string, host, type and recNum, then the data length as uppercase hex and
     * the data. For example, type "5", recNum 0 and data "*0#" end in "50" then "3*0#". It returns
     * an empty string when type or data is empty or data is null.
     */
    private String createSendMessage(String type, String data, int recNum) {
        String send = "";

        if (!type.isEmpty() && data != null && !data.isEmpty()) {
            String header = "";
            String body = "";
            header += KB_LOCK_MAGIC_STR;
            header += KB_LOCK_HOST;
            header += type;
            header += recNum;

            ///calculate length
            String lengthHex = Integer.toHexString(data.length()).toUpperCase();
            body += lengthHex;
            body += data;

            send = header + body;
        }
        Log.d(serailPort, "" + send);
        return send;
    }

    public void sendSerialMessage(String type, String data, int recNum) {

        sendOrderMessage(createSendMessage(type, data, recNum));
    }


    /**
     * Low 8 bits of the sum of the signed bytes in the default charset; it is sent after the frame
     * text.
     */
    public static byte makeChecksum(String order) {
        byte[] bytes = order.getBytes();
        int sum = 0;
        for (int i = 0; i < bytes.length; i++) {
            sum += bytes[i];
        }
        return (byte) (sum % 256);
    }

    /**
     * Lets callers turn the periodic heartbeat on or off directly.
     */
    public void setCheckSerial(boolean allow) {
        allowcheck = allow;
    }
}
