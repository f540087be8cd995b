/* Stand-in for the native SIP stack's SWIG binding: enum pjsua_stun_use. */
package com.dortetix.gesua2;

public final class pjsua_stun_use extends SwigEnum {
    public static final pjsua_stun_use PJSUA_STUN_USE_DEFAULT = new pjsua_stun_use("PJSUA_STUN_USE_DEFAULT", 0);
    public static final pjsua_stun_use PJSUA_STUN_USE_DISABLED = new pjsua_stun_use("PJSUA_STUN_USE_DISABLED", 1);
    public static final pjsua_stun_use PJSUA_STUN_RETRY_ON_FAILURE = new pjsua_stun_use("PJSUA_STUN_RETRY_ON_FAILURE", 2);

    private static final pjsua_stun_use[] swigValues = {
        PJSUA_STUN_USE_DEFAULT, PJSUA_STUN_USE_DISABLED, PJSUA_STUN_RETRY_ON_FAILURE,
    };

    private pjsua_stun_use(String swigName, int swigValue) {
        super(swigName, swigValue);
    }

    public static pjsua_stun_use swigToEnum(int swigValue) {
        return find(swigValues, swigValue);
    }
}
