/* Stand-in for the native SIP stack's SWIG binding: enum pjsip_transport_state. */
package com.dortetix.gesua2;

public final class pjsip_transport_state extends SwigEnum {
    public static final pjsip_transport_state PJSIP_TP_STATE_CONNECTED = new pjsip_transport_state("PJSIP_TP_STATE_CONNECTED", 1);
    public static final pjsip_transport_state PJSIP_TP_STATE_DISCONNECTED = new pjsip_transport_state("PJSIP_TP_STATE_DISCONNECTED", 2);
    public static final pjsip_transport_state PJSIP_TP_STATE_SHUTDOWN = new pjsip_transport_state("PJSIP_TP_STATE_SHUTDOWN", 3);
    public static final pjsip_transport_state PJSIP_TP_STATE_DESTROY = new pjsip_transport_state("PJSIP_TP_STATE_DESTROY", 4);

    private static final pjsip_transport_state[] swigValues = {
        PJSIP_TP_STATE_CONNECTED, PJSIP_TP_STATE_DISCONNECTED, PJSIP_TP_STATE_SHUTDOWN,
        PJSIP_TP_STATE_DESTROY,
    };

    private pjsip_transport_state(String swigName, int swigValue) {
        super(swigName, swigValue);
    }

    public static pjsip_transport_state swigToEnum(int swigValue) {
        return find(swigValues, swigValue);
    }
}
