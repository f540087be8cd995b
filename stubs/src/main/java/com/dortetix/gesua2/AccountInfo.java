/* Stand-in for the native SIP stack's SWIG binding: a copy of an account's registration state. */
package com.dortetix.gesua2;

public class AccountInfo {
    private final int id;
    private final boolean regIsActive;
    private final pjsip_status_code regStatus;
    private final String regStatusText;

    AccountInfo(int id, boolean regIsActive, pjsip_status_code regStatus) {
        this.id = id;
        this.regIsActive = regIsActive;
        this.regStatus = regStatus;
        this.regStatusText = Sua.reason(regStatus);
    }

    public int getId() {
        return id;
    }

    public boolean getRegIsActive() {
        return regIsActive;
    }

    public pjsip_status_code getRegStatus() {
        return regStatus;
    }

    public String getRegStatusText() {
        return regStatusText;
    }
}
