/* Stand-in for the native SIP stack's SWIG binding: enum pjsua_sip_timer_use. */
package com.dortetix.gesua2;

public final class pjsua_sip_timer_use extends SwigEnum {
    public static final pjsua_sip_timer_use PJSUA_SIP_TIMER_ALWAYS = new pjsua_sip_timer_use("PJSUA_SIP_TIMER_ALWAYS", 3);

    private pjsua_sip_timer_use(String swigName, int swigValue) {
        super(swigName, swigValue);
    }
}
