/* Stand-in for the native SIP stack's SWIG binding: NAT settings of an account (no NAT on loopback). */
package com.dortetix.gesua2;

public class AccountNatConfig {
    private boolean iceEnabled;
    private boolean turnEnabled;
    private pjsua_stun_use sipStunUse;
    private int viaRewriteUse;
    private int contactRewriteUse;
    private int sdpNatRewriteUse;

    public void setIceEnabled(boolean iceEnabled) {
        this.iceEnabled = iceEnabled;
    }

    public void setTurnEnabled(boolean turnEnabled) {
        this.turnEnabled = turnEnabled;
    }

    public void setSipStunUse(pjsua_stun_use sipStunUse) {
        this.sipStunUse = sipStunUse;
    }

    public void setViaRewriteUse(int viaRewriteUse) {
        this.viaRewriteUse = viaRewriteUse;
    }

    public void setContactRewriteUse(int contactRewriteUse) {
        this.contactRewriteUse = contactRewriteUse;
    }

    public void setSdpNatRewriteUse(int sdpNatRewriteUse) {
        this.sdpNatRewriteUse = sdpNatRewriteUse;
    }
}
