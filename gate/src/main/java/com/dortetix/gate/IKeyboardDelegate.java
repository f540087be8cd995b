package com.dortetix.gate;

/**
 * What a serial keypad reports to its owner (GateActivity).
 */
public interface IKeyboardDelegate {

    void onDigits(String digits);

    void onCall(String number);

    void onHangup();

    void onUnlockStatus(boolean unlocked);

    void onSerialOpen(boolean opened);
}
