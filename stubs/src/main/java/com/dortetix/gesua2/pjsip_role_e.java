/* Stand-in for the native SIP stack's SWIG binding: enum pjsip_role_e. */
package com.dortetix.gesua2;

public final class pjsip_role_e extends SwigEnum {
    public static final pjsip_role_e PJSIP_ROLE_UAC = new pjsip_role_e("PJSIP_ROLE_UAC", 0);
    public static final pjsip_role_e PJSIP_ROLE_UAS = new pjsip_role_e("PJSIP_ROLE_UAS", 1);

    private pjsip_role_e(String swigName, int swigValue) {
        super(swigName, swigValue);
    }
}
