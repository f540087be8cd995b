/* Stand-in for the native SIP stack's SWIG binding: parameter of Account.onIncomingCall. */
package com.dortetix.gesua2;

public class OnIncomingCallParam {
    private int callId;
    private SipRxData rdata;

    public int getCallId() {
        return callId;
    }

    public void setCallId(int callId) {
        this.callId = callId;
    }

    public SipRxData getRdata() {
        return rdata;
    }

    public void setRdata(SipRxData rdata) {
        this.rdata = rdata;
    }
}
