/* Stand-in for the native SIP stack's SWIG binding: enum pjsip_inv_state. */
package com.dortetix.gesua2;

public final class pjsip_inv_state extends SwigEnum {
    public static final pjsip_inv_state PJSIP_INV_STATE_NULL = new pjsip_inv_state("PJSIP_INV_STATE_NULL", 0);
    public static final pjsip_inv_state PJSIP_INV_STATE_CALLING = new pjsip_inv_state("PJSIP_INV_STATE_CALLING", 1);
    public static final pjsip_inv_state PJSIP_INV_STATE_INCOMING = new pjsip_inv_state("PJSIP_INV_STATE_INCOMING", 2);
    public static final pjsip_inv_state PJSIP_INV_STATE_EARLY = new pjsip_inv_state("PJSIP_INV_STATE_EARLY", 3);
    public static final pjsip_inv_state PJSIP_INV_STATE_CONFIRMED = new pjsip_inv_state("PJSIP_INV_STATE_CONFIRMED", 5);
    public static final pjsip_inv_state PJSIP_INV_STATE_DISCONNECTED = new pjsip_inv_state("PJSIP_INV_STATE_DISCONNECTED", 6);

    private pjsip_inv_state(String swigName, int swigValue) {
        super(swigName, swigValue);
    }
}
