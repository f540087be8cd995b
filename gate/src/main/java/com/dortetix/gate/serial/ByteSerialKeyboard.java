/*
 * Treats each received byte as a single key code from a serial keypad. Codes 0 to 9 append a digit
 * to a 32-byte number buffer, 10 deletes the last digit, 11 places a call with the number and
 * clears it, and 13 clears it and hangs up. Each change is reported to the delegate. doUnlock
 * talks to no device and reports success at once.
 */
package com.dortetix.gate.serial;

import android.content.Context;
import android.util.Log;

import com.dortetix.gate.IKeyboardDelegate;
import com.dortetix.gate.ISerialKeyboard;

public class ByteSerialKeyboard extends SerialKeyboard implements ISerialKeyboard {

    private static String SERIAL_TAG = ByteSerialKeyboard.class.getName();

    private static ByteSerialKeyboard instance;

    private byte[] mDialed = new byte[32];
    private int mCount = 0;


    /**
     * Lazily creates one shared instance; later arguments are ignored.
     */
    public static ByteSerialKeyboard getInstance(Context c, IKeyboardDelegate delegate) {
        if (instance == null) {
            instance = new ByteSerialKeyboard(c, delegate);
        }
        return instance;
    }

    public ByteSerialKeyboard(Context c, IKeyboardDelegate delegate) {
        super(c, delegate);
    }

    @Override
    public void doUnlock() {
        if (delegate != null) {
            delegate.onUnlockStatus(true);
        }
    }

    @Override
    public void setKnockStatus(String status, String id) {
        super.handleKnockStatus(status, id);
    }

    @Override
    public void openSerial(String device, int baudrate, int flag) {
        super.setSerial(device, 1, baudrate, flag);
    }

    public String getNumber() {
        return new String(mDialed, 0, mCount);
    }

    @Override
    protected void onDataReceived(final byte[] buffer, final int size) {
        Log.d(SERIAL_TAG, "onDataReceived size=" + size + " buff=" + buffer);

        // Every byte in the chunk is handled in order. For example, bytes 1, 2, 10, 11 report "1",
        // "12" and "1", then call "1".
        for (int i = 0; i < size; i++) {
            int data = buffer[i];
            // Digits past the 32nd are dropped without a report.
            if (data >= 0 && data <= 9) {
                if (mCount < 32) {
                    mDialed[mCount++] = (byte) (data + '0');
                    if (delegate != null) {
                        delegate.onDigits(new String(mDialed, 0, mCount));
                    }
                }
            } else if (data == 10) {
                // A backspace on an empty number does nothing and reports nothing.
                if (mCount > 0) {
                    mCount -= 1;
                    if (delegate != null) {
                        delegate.onDigits(new String(mDialed, 0, mCount));
                    }
                }
            } else if (data == 11) {
                String PNumber = new String(mDialed, 0, mCount);
                mCount = 0;
                if (delegate != null) {
                    delegate.onCall(PNumber);
                }
            } else if (data == 13) {
                // Clears the number without reporting the emptied digits.
                mCount = 0;
                if (delegate != null) {
                    delegate.onHangup();
                }
            }
        }
    }
}
