/* Stand-in for the native SIP stack's SWIG binding: enum pjsua_stun_use. */
package com.dortetix.gesua2;

public final class pjsua_stun_use extends SwigEnum {
    public static final pjsua_stun_use PJSUA_STUN_USE_DISABLED = new pjsua_stun_use("PJSUA_STUN_USE_DISABLED", 1);

    private pjsua_stun_use(String swigName, int swigValue) {
        super(swigName, swigValue);
    }
}
