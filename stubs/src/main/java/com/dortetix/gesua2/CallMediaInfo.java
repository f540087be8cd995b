/* Stand-in for the native SIP stack's SWIG binding: one media stream of a call. */
package com.dortetix.gesua2;

public class CallMediaInfo {
    private final pjmedia_type type;
    private final pjsua_call_media_status status;
    private final int videoIncomingWindowId;
    private final int videoCapDev;

    CallMediaInfo(pjmedia_type type, pjsua_call_media_status status, int videoIncomingWindowId, int videoCapDev) {
        this.type = type;
        this.status = status;
        this.videoIncomingWindowId = videoIncomingWindowId;
        this.videoCapDev = videoCapDev;
    }

    public pjmedia_type getType() {
        return type;
    }

    public pjsua_call_media_status getStatus() {
        return status;
    }

    public int getVideoIncomingWindowId() {
        return videoIncomingWindowId;
    }

    public int getVideoCapDev() {
        return videoCapDev;
    }
}
