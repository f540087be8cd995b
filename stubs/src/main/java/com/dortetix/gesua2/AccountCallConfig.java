/* Stand-in for the native SIP stack's SWIG binding: call settings of an account. */
package com.dortetix.gesua2;

public class AccountCallConfig {
    private pjsua_100rel_use prackUse;
    private pjsua_sip_timer_use timerUse;
    private long timerSessExpiresSec;

    public void setPrackUse(pjsua_100rel_use prackUse) {
        this.prackUse = prackUse;
    }

    public void setTimerUse(pjsua_sip_timer_use timerUse) {
        this.timerUse = timerUse;
    }

    public void setTimerSessExpiresSec(long timerSessExpiresSec) {
        this.timerSessExpiresSec = timerSessExpiresSec;
    }
}
