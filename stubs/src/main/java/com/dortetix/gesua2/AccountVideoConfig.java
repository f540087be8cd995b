/* Stand-in for the native SIP stack's SWIG binding: video settings of an account. */
package com.dortetix.gesua2;

public class AccountVideoConfig {
    private boolean autoShowIncoming;
    private boolean autoTransmitOutgoing;
    private int defaultCaptureDevice = pjsua2.INVALID_ID;

    public void setAutoShowIncoming(boolean autoShowIncoming) {
        this.autoShowIncoming = autoShowIncoming;
    }

    public void setAutoTransmitOutgoing(boolean autoTransmitOutgoing) {
        this.autoTransmitOutgoing = autoTransmitOutgoing;
    }

    public int getDefaultCaptureDevice() {
        return defaultCaptureDevice;
    }

    public void setDefaultCaptureDevice(int defaultCaptureDevice) {
        this.defaultCaptureDevice = defaultCaptureDevice;
    }
}
