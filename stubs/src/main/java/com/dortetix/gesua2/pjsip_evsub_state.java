/* Stand-in for the native SIP stack's SWIG binding: enum pjsip_evsub_state. */
package com.dortetix.gesua2;

public final class pjsip_evsub_state extends SwigEnum {
    public static final pjsip_evsub_state PJSIP_EVSUB_STATE_NULL = new pjsip_evsub_state("PJSIP_EVSUB_STATE_NULL", 0);
    public static final pjsip_evsub_state PJSIP_EVSUB_STATE_SENT = new pjsip_evsub_state("PJSIP_EVSUB_STATE_SENT", 1);
    public static final pjsip_evsub_state PJSIP_EVSUB_STATE_ACCEPTED = new pjsip_evsub_state("PJSIP_EVSUB_STATE_ACCEPTED", 2);
    public static final pjsip_evsub_state PJSIP_EVSUB_STATE_PENDING = new pjsip_evsub_state("PJSIP_EVSUB_STATE_PENDING", 3);
    public static final pjsip_evsub_state PJSIP_EVSUB_STATE_ACTIVE = new pjsip_evsub_state("PJSIP_EVSUB_STATE_ACTIVE", 4);
    public static final pjsip_evsub_state PJSIP_EVSUB_STATE_TERMINATED = new pjsip_evsub_state("PJSIP_EVSUB_STATE_TERMINATED", 5);
    public static final pjsip_evsub_state PJSIP_EVSUB_STATE_UNKNOWN = new pjsip_evsub_state("PJSIP_EVSUB_STATE_UNKNOWN", 6);

    private static final pjsip_evsub_state[] swigValues = {
        PJSIP_EVSUB_STATE_NULL, PJSIP_EVSUB_STATE_SENT, PJSIP_EVSUB_STATE_ACCEPTED,
        PJSIP_EVSUB_STATE_PENDING, PJSIP_EVSUB_STATE_ACTIVE, PJSIP_EVSUB_STATE_TERMINATED,
        PJSIP_EVSUB_STATE_UNKNOWN,
    };

    private pjsip_evsub_state(String swigName, int swigValue) {
        super(swigName, swigValue);
    }

    public static pjsip_evsub_state swigToEnum(int swigValue) {
        return find(swigValues, swigValue);
    }
}
