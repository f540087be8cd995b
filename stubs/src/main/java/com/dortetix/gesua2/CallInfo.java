/* Stand-in for the native SIP stack's SWIG binding: a copy of a call's state, made by Call.getInfo. */
package com.dortetix.gesua2;

public class CallInfo {
    private final int id;
    private final int accId;
    private final pjsip_role_e role;
    private final pjsip_inv_state state;
    private final String remoteUri;
    private final pjsip_status_code lastStatusCode;
    private final String callIdString;
    private final CallMediaInfoVector media;
    private final long remVideoCount;

    CallInfo(CallRec rec) {
        id = rec.id;
        accId = rec.acc.getId();
        role = rec.role;
        state = rec.shownState;
        remoteUri = rec.remoteUri;
        lastStatusCode = rec.shownStatus;
        callIdString = rec.callIdString;
        media = new CallMediaInfoVector();
        media.addAll(rec.media);
        remVideoCount = rec.remVideoCount;
    }

    public int getId() {
        return id;
    }

    public int getAccId() {
        return accId;
    }

    public pjsip_role_e getRole() {
        return role;
    }

    public pjsip_inv_state getState() {
        return state;
    }

    /** The state's name: CALLING, INCOMING, EARLY, CONFIRMED, DISCONNECTED. */
    public String getStateText() {
        return state.toString().substring("PJSIP_INV_STATE_".length());
    }

    public String getRemoteUri() {
        return remoteUri;
    }

    public pjsip_status_code getLastStatusCode() {
        return lastStatusCode;
    }

    public String getCallIdString() {
        return callIdString;
    }

    public CallMediaInfoVector getMedia() {
        return media;
    }

    public long getRemVideoCount() {
        return remVideoCount;
    }
}
