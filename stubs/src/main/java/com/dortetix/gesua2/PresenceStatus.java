/* Stand-in for the native SIP stack's SWIG binding: a buddy's presence. */
package com.dortetix.gesua2;

public class PresenceStatus {
    private final pjsua_buddy_status status;
    private final String statusText;

    PresenceStatus(pjsua_buddy_status status, String statusText) {
        this.status = status;
        this.statusText = statusText;
    }

    public pjsua_buddy_status getStatus() {
        return status;
    }

    public String getStatusText() {
        return statusText;
    }
}
