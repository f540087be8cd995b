/* Stand-in for the native SIP stack's SWIG binding: enum pjsua_sip_timer_use. */
package com.dortetix.gesua2;

public final class pjsua_sip_timer_use extends SwigEnum {
    public static final pjsua_sip_timer_use PJSUA_SIP_TIMER_INACTIVE = new pjsua_sip_timer_use("PJSUA_SIP_TIMER_INACTIVE", 0);
    public static final pjsua_sip_timer_use PJSUA_SIP_TIMER_OPTIONAL = new pjsua_sip_timer_use("PJSUA_SIP_TIMER_OPTIONAL", 1);
    public static final pjsua_sip_timer_use PJSUA_SIP_TIMER_REQUIRED = new pjsua_sip_timer_use("PJSUA_SIP_TIMER_REQUIRED", 2);
    public static final pjsua_sip_timer_use PJSUA_SIP_TIMER_ALWAYS = new pjsua_sip_timer_use("PJSUA_SIP_TIMER_ALWAYS", 3);

    private static final pjsua_sip_timer_use[] swigValues = {
        PJSUA_SIP_TIMER_INACTIVE, PJSUA_SIP_TIMER_OPTIONAL, PJSUA_SIP_TIMER_REQUIRED,
        PJSUA_SIP_TIMER_ALWAYS,
    };

    private pjsua_sip_timer_use(String swigName, int swigValue) {
        super(swigName, swigValue);
    }

    public static pjsua_sip_timer_use swigToEnum(int swigValue) {
        return find(swigValues, swigValue);
    }
}
