/*
 * Drives a serial-attached lock board as one shared instance: getInstance builds it once, and
 * later calls reopen the port under a new name and switch to a new Handler. The constructor starts
 * an endless reader thread before it opens the port, so reads are skipped until setSerial has
 * stored the input stream. Incoming bytes are read as ASCII hex text, decoded, and posted to the
 * Handler under the bundle key "content". The result of each port open is posted as SUCCESS or
 * FAILED. Outgoing commands are framed by createSendMessage and written by sendOrderMessage,
 * followed by a one-byte additive checksum.
 */
package com.dortetix.gate.serial;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import android_serialport_api.SerialPort;

import com.dortetix.gate.GateApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SerialClockUnitl {
    /**
     * Each pass of the reader thread holds the read side around one read; this class itself never
     * takes the write side.
     */
    static ReadWriteLock rwl = new ReentrantReadWriteLock();
    private static SerialClockUnitl instance ;
    /**
     *串口开启成功
     */
    public static final int SUCCESS = 401;
    /**
     *串口开启失败
     */
    public static final int FAILED = 400;
    /**
     * Replaced on every setSerial; closeSrial closes it but keeps the reference, and setSerial
     * clears it afterwards.
     */
    private SerialPort sp;
    /**
     * Fetched again from sp on every send rather than once at open time.
     */
    private FileOutputStream mOutputStream;
    private FileInputStream mInputStream;

    private Context mContext;
    private Handler mHandler;

    public static final  String KB_LOCK_CMD_CALL_REQ = "1"; // 门口机主动呼叫请求
    public static final  String KB_LOCK_CMD_CALL_RSP = "2"; // 门口机主动呼叫应答
    public static final  String KB_LOCK_CMD_HUNGUP_REQ = "3"; // 挂机请求
    public static final  String KB_LOCK_CMD_HUNGUP_RSP = "4"; // 挂机应答
    public static final  String KB_LOCK_CMD_OPENDOOR_REQ = "5"; // 开门
    public static final  String KB_LOCK_CMD_OPENDOOR_RSP = "6"; // 开门应答
    public static final  String KB_LOCK_CMD_HEARTBEAT_REQ = "7"; // 心跳包发送请求
    public static final  String KB_LOCK_CMD_HEARTBEAT_RSP = "8"; // 心跳包发送应答
    public static final  String KB_LOCK_CMD_ALARM_REQ = "9"; // 报警
    public static final  String KB_LOCK_CMD_ALARM_RSP = "A"; // 报警回应
    public static final  String KB_LOCK_CMD_PHOTO_REQ = "B"; // 拍门照
    public static final  String KB_LOCK_CMD_PHOTO_RSP = "C"; // 拍门照应答
    public static final  String KB_LOCK_CMD_GATECARD_REQ = "E"; // 配置门禁卡号
    public static final  String KB_LOCK_CMD_GATECARD_RSP = "F"; // 配置门禁卡号应答

    public static final  String KB_LOCK_MAGIC_STR = "A5A5";
    public static final  String KB_LOCK_KEYBOARD = "K"; // 锁上的键盘地址
    public static final  String KB_LOCK_HOST = "P"; // 主机地址

    /**
     * Only the first call builds the instance and keeps its context; later calls ignore context,
     * reopen the port under the given name and store the given Handler.
     */
    public static SerialClockUnitl getInstance(Context context,Handler mHandler,
                                               String serial) {

        if (instance == null) {
            instance= new SerialClockUnitl(context, mHandler, serial);

        }else{
            instance.setSerial(serial);
            instance.setHandler(mHandler);
        }
        return instance;
    }
    public SerialClockUnitl(Context context,Handler mHandler,
                             String serial){
        this.mContext = context;
        this.mHandler = mHandler;
        // The reader loop has no exit condition and catches its own I/O errors, so it runs as long
        // as the process does. It starts before setSerial below, so its first passes return at
        // once while mInputStream is still null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    Log.d("serial", "read once");
                    rwl.readLock().lock();
                    try {
                        receiveSerialMessage();
                    } finally {
                        rwl.readLock().unlock();
                    }
                }
            }
        }).start();
        setSerial(serial);

    }
    private void setHandler(Handler mHandler){
        this.mHandler = mHandler;
    }

    private void setSerial(String serial) {

        try {
            GateApplication app = (GateApplication)this.mContext.getApplicationContext();
            Log.d("serialstart", "port:" + serial + "|| byte:" + app.getIntValue(GateApplication.SERIAL_BYTE_CHOOSE_KEY, GateApplication.SERIAL_TATE_DEFAULT));
            // Baud rate comes from the application setting; flags are 0. The old port is closed
            // first, so a failed open leaves sp null and counts as failure.
            closeSrial();
            this.sp = null;
            this.sp = new SerialPort(new File("/dev/" + serial), app.getIntValue(GateApplication.SERIAL_BYTE_CHOOSE_KEY, GateApplication.SERIAL_TATE_DEFAULT), 0);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(sp != null) {
            this.mInputStream = (FileInputStream) this.sp.getInputStream();
            // The open result travels only in what, with no data bundle.
            Message msg = mHandler.obtainMessage();
            msg.what = SerialClockUnitl.SUCCESS;
            this.mHandler.sendMessage(msg);
        } else {
            Message msg = mHandler.obtainMessage();
            msg.what = SerialClockUnitl.FAILED;
            this.mHandler.sendMessage(msg);
        }
    }

    private void sendOrderMessage(String orderString) {

        Log.d("lock", "jia锁");
        try {
            // Sends nothing when no port is open or the frame is empty, which createSendMessage
            // returns for an empty cmd or content.
            if (sp != null && !orderString.isEmpty()) {
                mOutputStream = (FileOutputStream) sp.getOutputStream();
                // The checksum covers the hex of each uppercased char code: "A5" becomes "4135",
                // and 0x41 + 0x35 = 0x76 gives "76". The pairing assumes every char code lies in
                // 0x10–0xFF, so that each yields exactly two hex digits.
                String checkOrder = makeChecksum(toHexString(orderString.toUpperCase())).toUpperCase();
                // The frame text goes out as characters, then the checksum as one binary byte, so
                // "76" is sent as 0x76.
                mOutputStream.write(orderString.getBytes());
                mOutputStream.write(hexStr2Bytes(checkOrder));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Log.d("lock", "解锁");
        }
    }


    private void receiveSerialMessage() {
        Log.d("tag", "message==>read message"+Thread.currentThread().getName());
        try {
            int size;
            // At most 64 bytes per read; data split across reads is decoded piece by piece.
            byte[] buffer = new byte[64];

            // Before the port opens, this returns at once and the loop calls again immediately.
            if (mInputStream == null) return;
            size = mInputStream.read(buffer);
            if (size > 0) {
                onDataReceived(buffer, size);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            // 非十六进制数据,丢弃本次读到的内容
            e.printStackTrace();
        }
    }

    private void onDataReceived(final byte[] buffer, final int size) {
        // The input is treated as ASCII hex text: "A5" decodes to byte 0xA5. An odd trailing char
        // is dropped, and a non-hex char throws NumberFormatException, which the caller catches.
        byte[] decoded = hexStr2Bytes(new String(buffer, 0, size));
        String receiveString = new String(decoded, 0, decoded.length);
        Log.d("tag", receiveString+"message==>"+toHexString(receiveString)+"||size"+toStringHex(receiveString)+size);
        // The decoded content goes to the Handler.
        Message msg = this.mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("content", receiveString);
        msg.setData(bundle);
        this.mHandler.sendMessage(msg);
    }



    /**
     * Builds the frame as magic, keyboard address, host address, cmd, sequence, length and
     * content. For example, cmd "5", content "01" and sequence 1 give "A5A5KP51201". An empty cmd
     * or content gives "".
     */
    private String createSendMessage(String cmd,String content,int sequence){
        String message = "";
        if(!cmd.isEmpty()&&!content.isEmpty()) {
            message =message+KB_LOCK_MAGIC_STR;// 发送魔术字
            message =message+KB_LOCK_KEYBOARD; // 发往锁上的键盘地址
            message =message+KB_LOCK_HOST; // 主机地址
            message =message+cmd; // 报文命令
            // The sequence is appended in decimal, so values above 9 add extra digits.
            message =message+sequence; // 顺序号
            // The length is the content's char count in hex with no padding: 16 chars give "10", 5
            // give "5".
            message =message+Integer.toHexString(content.length()).toUpperCase(); // 报文长度
            message =message+content;
        }
        return message;
    }




    public void sendSerialMessage( String cmd,String content,int sequence){
        sendOrderMessage(createSendMessage(cmd,content,sequence));
    }

    /**
     * Each char becomes its code in lowercase hex with no padding, so "A5" gives "4135", while a
     * char below 0x10 gives a single digit.
     */
    public static String toHexString(String s)
    {
        String str="";
        for (int i=0;i<s.length();i++)
        {
            int ch = s.charAt(i);
            str = str + Integer.toHexString(ch);
        }
        return str;
    }
    /**
     * Reverses toHexString for two-digit codes: pairs are parsed to bytes and decoded as UTF-8. A
     * pair that fails to parse leaves a 0 byte, an odd trailing char is ignored, and if decoding
     * fails the input is returned unchanged.
     */
    public static String toStringHex(String s) {
        byte[] bytes = new byte[s.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            try {
                bytes[i] = (byte) (0xff & Integer.parseInt(s.substring(
                        i * 2, i * 2 + 2), 16));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        try {
            s = new String(bytes, "utf-8");// 使用这个构造器
            // 对中文进行解码，而new String(bytes)会出错。
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return s;
    }

    /**
     * 数据校验
     */
    public static String makeChecksum(String orderString) {
        if (TextUtils.isEmpty(orderString)) {
            return "";
        }

        int total = 0;
        int len = orderString.length();
        int num = 0;
        // Takes two hex digits per step, so an odd-length input makes the last substring run past
        // the end and throw.
        while (num < len) {
            String s = orderString.substring(num, num + 2);
            System.out.println(s);
            total += Integer.parseInt(s, 16);
            num = num + 2;
        }

        /**
         * 用256求余最大是255，即16进制的FF
         */
        int mod = total % 256;
        // For a total of 500, mod is 244 and hex is "f4"; the result is lowercase, and
        // sendOrderMessage uppercases it.
        String hex = Integer.toHexString(mod);
        len = hex.length();
        // 如果不够校验位的长度，补0,这里用的是两位校验
        if (len < 2) {
            hex = "0" + hex;
        }
        return hex;
    }

    /**
     * Leaves sp and the streams assigned; setSerial clears sp itself after calling this.
     */
    public void closeSrial(){
        if(this.sp != null) {
            this.sp.close();
        }
    }

    /**
     * Null or empty input returns null rather than an empty array; an odd length drops the last
     * char.
     */
    public static byte[] hexStr2Bytes(String src) {
        if ((src == null) || (src.length() == 0)) {
            return null;
        }

        final int nLen = src.length() / 2;
        byte[] ret = new byte[nLen];

        for (int i = 0; i < nLen; i++) {
            ret[i] = uniteBytes(src.substring(i * 2, i * 2 + 1), src.substring(i * 2 + 1, i * 2 + 2));
        }
        return ret;
    }

    /**
     * Writes each byte as two uppercase hex digits, so {0x0A, 0xFF} gives "0AFF"; null gives "".
     */
    public static String byteToHexStr(byte[] b) {

        if (b == null) {
            return "";
        }

        String ret = "";

        String sTmp = "";
        for (int i = 0; i < b.length; i++) {
            sTmp = Integer.toHexString(b[i] & 0xFF);
            if (sTmp.length() == 1) {
                ret = ret + "0" + sTmp;
            } else {
                ret = ret + sTmp;
            }
        }
        return ret.toUpperCase();
    }

    /**
     * Joins two hex digits into one byte: "A" and "5" give 0xA0 | 0x05 = 0xA5. Byte.decode throws
     * NumberFormatException for a non-hex digit.
     */
    private static byte uniteBytes(String src0, String src1) {
        byte b0 = Byte.decode("0x" + src0).byteValue();
        b0 = (byte) (b0 << 4);
        byte b1 = Byte.decode("0x" + src1).byteValue();
        return (byte) (b0 | b1);
    }
}
