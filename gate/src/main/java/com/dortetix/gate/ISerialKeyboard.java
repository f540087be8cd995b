package com.dortetix.gate;

/**
 * A serial keypad: opens its port, unlocks the door and follows the knock (call) status.
 */
public interface ISerialKeyboard {

    void doUnlock();

    void setKnockStatus(String status, String id);

    void openSerial(String device, int baudrate, int flag);
}
