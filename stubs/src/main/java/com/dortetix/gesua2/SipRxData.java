/* Stand-in for the native SIP stack's SWIG binding: a received request: a one-line summary and the whole message. */
package com.dortetix.gesua2;

public class SipRxData {
    private String info;
    private String wholeMsg;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getWholeMsg() {
        return wholeMsg;
    }

    public void setWholeMsg(String wholeMsg) {
        this.wholeMsg = wholeMsg;
    }
}
