/* Stand-in for the native SIP stack's SWIG binding: a buddy's subscription state and presence. */
package com.dortetix.gesua2;

public class BuddyInfo {
    private final pjsip_evsub_state subState;
    private final PresenceStatus presStatus;

    BuddyInfo(pjsip_evsub_state subState, PresenceStatus presStatus) {
        this.subState = subState;
        this.presStatus = presStatus;
    }

    public pjsip_evsub_state getSubState() {
        return subState;
    }

    public PresenceStatus getPresStatus() {
        return presStatus;
    }
}
