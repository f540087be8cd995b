/* Stand-in for the native SIP stack's SWIG binding: the window of a call's incoming video (no picture flows). */
package com.dortetix.gesua2;

public class VideoWindow {
    private final int winId;

    public VideoWindow(int winId) {
        this.winId = winId;
    }
}
