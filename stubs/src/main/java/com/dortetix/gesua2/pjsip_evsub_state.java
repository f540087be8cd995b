/* Stand-in for the native SIP stack's SWIG binding: enum pjsip_evsub_state. */
package com.dortetix.gesua2;

public final class pjsip_evsub_state extends SwigEnum {
    public static final pjsip_evsub_state PJSIP_EVSUB_STATE_NULL = new pjsip_evsub_state("PJSIP_EVSUB_STATE_NULL", 0);
    public static final pjsip_evsub_state PJSIP_EVSUB_STATE_ACTIVE = new pjsip_evsub_state("PJSIP_EVSUB_STATE_ACTIVE", 4);

    private pjsip_evsub_state(String swigName, int swigValue) {
        super(swigName, swigValue);
    }
}
