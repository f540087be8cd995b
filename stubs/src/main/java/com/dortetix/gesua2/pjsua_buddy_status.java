/* Stand-in for the native SIP stack's SWIG binding: enum pjsua_buddy_status. */
package com.dortetix.gesua2;

public final class pjsua_buddy_status extends SwigEnum {
    public static final pjsua_buddy_status PJSUA_BUDDY_STATUS_UNKNOWN = new pjsua_buddy_status("PJSUA_BUDDY_STATUS_UNKNOWN", 0);
    public static final pjsua_buddy_status PJSUA_BUDDY_STATUS_ONLINE = new pjsua_buddy_status("PJSUA_BUDDY_STATUS_ONLINE", 1);
    public static final pjsua_buddy_status PJSUA_BUDDY_STATUS_OFFLINE = new pjsua_buddy_status("PJSUA_BUDDY_STATUS_OFFLINE", 2);

    private pjsua_buddy_status(String swigName, int swigValue) {
        super(swigName, swigValue);
    }
}
