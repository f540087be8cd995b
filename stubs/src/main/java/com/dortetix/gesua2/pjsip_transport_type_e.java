/* Stand-in for the native SIP stack's SWIG binding: enum pjsip_transport_type_e. */
package com.dortetix.gesua2;

public final class pjsip_transport_type_e extends SwigEnum {
    public static final pjsip_transport_type_e PJSIP_TRANSPORT_UNSPECIFIED = new pjsip_transport_type_e("PJSIP_TRANSPORT_UNSPECIFIED", 0);
    public static final pjsip_transport_type_e PJSIP_TRANSPORT_UDP = new pjsip_transport_type_e("PJSIP_TRANSPORT_UDP", 1);
    public static final pjsip_transport_type_e PJSIP_TRANSPORT_TCP = new pjsip_transport_type_e("PJSIP_TRANSPORT_TCP", 2);
    public static final pjsip_transport_type_e PJSIP_TRANSPORT_TLS = new pjsip_transport_type_e("PJSIP_TRANSPORT_TLS", 3);

    private static final pjsip_transport_type_e[] swigValues = {
        PJSIP_TRANSPORT_UNSPECIFIED, PJSIP_TRANSPORT_UDP, PJSIP_TRANSPORT_TCP,
        PJSIP_TRANSPORT_TLS,
    };

    private pjsip_transport_type_e(String swigName, int swigValue) {
        super(swigName, swigValue);
    }

    public static pjsip_transport_type_e swigToEnum(int swigValue) {
        return find(swigValues, swigValue);
    }
}
