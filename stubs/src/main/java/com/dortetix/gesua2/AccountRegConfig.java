/* Stand-in for the native SIP stack's SWIG binding: registration settings of an account. */
package com.dortetix.gesua2;

public class AccountRegConfig {
    private String registrarUri = "";
    /**
     * No setter here, unlike the binding, so this is always true.
     */
    private boolean registerOnAdd = true;
    private long timeoutSec = 300;
    private boolean dropCallsOnFail;

    public String getRegistrarUri() {
        return registrarUri;
    }

    public void setRegistrarUri(String registrarUri) {
        this.registrarUri = registrarUri;
    }

    public boolean getRegisterOnAdd() {
        return registerOnAdd;
    }

    public long getTimeoutSec() {
        return timeoutSec;
    }

    public void setTimeoutSec(long timeoutSec) {
        this.timeoutSec = timeoutSec;
    }

    public void setDropCallsOnFail(boolean dropCallsOnFail) {
        this.dropCallsOnFail = dropCallsOnFail;
    }
}
