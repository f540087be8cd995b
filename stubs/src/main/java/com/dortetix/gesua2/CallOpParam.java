/* Stand-in for the native SIP stack's SWIG binding: parameters of makeCall/answer/hangup/update. */
package com.dortetix.gesua2;

public class CallOpParam {
    private CallSetting opt = new CallSetting();
    private pjsip_status_code statusCode;
    private final SipTxOption txOption = new SipTxOption();

    public CallSetting getOpt() {
        return opt;
    }

    public void setOpt(CallSetting opt) {
        this.opt = opt;
    }

    public pjsip_status_code getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(pjsip_status_code statusCode) {
        this.statusCode = statusCode;
    }

    public SipTxOption getTxOption() {
        return txOption;
    }
}
