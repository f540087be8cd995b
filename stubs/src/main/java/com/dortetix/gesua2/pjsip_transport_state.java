/* Stand-in for the native SIP stack's SWIG binding: enum pjsip_transport_state. */
package com.dortetix.gesua2;

public final class pjsip_transport_state extends SwigEnum {
    public static final pjsip_transport_state PJSIP_TP_STATE_CONNECTED = new pjsip_transport_state("PJSIP_TP_STATE_CONNECTED", 1);

    private pjsip_transport_state(String swigName, int swigValue) {
        super(swigName, swigValue);
    }
}
