/* Stand-in for the native SIP stack's SWIG binding: a request sent inside a call (INFO). */
package com.dortetix.gesua2;

public class CallSendRequestParam {
    private String method = "";
    private final SipTxOption txOption = new SipTxOption();

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public SipTxOption getTxOption() {
        return txOption;
    }
}
