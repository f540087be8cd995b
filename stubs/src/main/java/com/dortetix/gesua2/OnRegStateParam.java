/* Stand-in for the native SIP stack's SWIG binding: parameter of Account.onRegState. */
package com.dortetix.gesua2;

public class OnRegStateParam {
    private pjsip_status_code code;
    private String reason;
    private int expiration;

    public pjsip_status_code getCode() {
        return code;
    }

    public void setCode(pjsip_status_code code) {
        this.code = code;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getExpiration() {
        return expiration;
    }

    public void setExpiration(int expiration) {
        this.expiration = expiration;
    }
}
