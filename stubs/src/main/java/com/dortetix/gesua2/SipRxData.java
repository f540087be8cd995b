/* Stand-in for the native SIP stack's SWIG binding: a received request (the whole message). */
package com.dortetix.gesua2;

public class SipRxData {
    private String wholeMsg;

    public String getWholeMsg() {
        return wholeMsg;
    }

    public void setWholeMsg(String wholeMsg) {
        this.wholeMsg = wholeMsg;
    }
}
