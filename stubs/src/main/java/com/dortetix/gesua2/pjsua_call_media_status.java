/* Stand-in for the native SIP stack's SWIG binding: enum pjsua_call_media_status. */
package com.dortetix.gesua2;

public final class pjsua_call_media_status extends SwigEnum {
    public static final pjsua_call_media_status PJSUA_CALL_MEDIA_NONE = new pjsua_call_media_status("PJSUA_CALL_MEDIA_NONE", 0);
    public static final pjsua_call_media_status PJSUA_CALL_MEDIA_ACTIVE = new pjsua_call_media_status("PJSUA_CALL_MEDIA_ACTIVE", 1);
    public static final pjsua_call_media_status PJSUA_CALL_MEDIA_REMOTE_HOLD = new pjsua_call_media_status("PJSUA_CALL_MEDIA_REMOTE_HOLD", 3);

    private pjsua_call_media_status(String swigName, int swigValue) {
        super(swigName, swigValue);
    }
}
