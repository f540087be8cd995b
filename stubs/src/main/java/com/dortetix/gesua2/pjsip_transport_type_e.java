/* Stand-in for the native SIP stack's SWIG binding: enum pjsip_transport_type_e. */
package com.dortetix.gesua2;

public final class pjsip_transport_type_e extends SwigEnum {
    public static final pjsip_transport_type_e PJSIP_TRANSPORT_TCP = new pjsip_transport_type_e("PJSIP_TRANSPORT_TCP", 2);

    private pjsip_transport_type_e(String swigName, int swigValue) {
        super(swigName, swigValue);
    }
}
