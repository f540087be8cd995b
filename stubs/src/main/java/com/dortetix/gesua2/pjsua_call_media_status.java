/* Stand-in for the native SIP stack's SWIG binding: enum pjsua_call_media_status. */
package com.dortetix.gesua2;

public final class pjsua_call_media_status extends SwigEnum {
    public static final pjsua_call_media_status PJSUA_CALL_MEDIA_NONE = new pjsua_call_media_status("PJSUA_CALL_MEDIA_NONE", 0);
    public static final pjsua_call_media_status PJSUA_CALL_MEDIA_ACTIVE = new pjsua_call_media_status("PJSUA_CALL_MEDIA_ACTIVE", 1);
    public static final pjsua_call_media_status PJSUA_CALL_MEDIA_LOCAL_HOLD = new pjsua_call_media_status("PJSUA_CALL_MEDIA_LOCAL_HOLD", 2);
    public static final pjsua_call_media_status PJSUA_CALL_MEDIA_REMOTE_HOLD = new pjsua_call_media_status("PJSUA_CALL_MEDIA_REMOTE_HOLD", 3);
    public static final pjsua_call_media_status PJSUA_CALL_MEDIA_ERROR = new pjsua_call_media_status("PJSUA_CALL_MEDIA_ERROR", 4);

    private static final pjsua_call_media_status[] swigValues = {
        PJSUA_CALL_MEDIA_NONE, PJSUA_CALL_MEDIA_ACTIVE, PJSUA_CALL_MEDIA_LOCAL_HOLD,
        PJSUA_CALL_MEDIA_REMOTE_HOLD, PJSUA_CALL_MEDIA_ERROR,
    };

    private pjsua_call_media_status(String swigName, int swigValue) {
        super(swigName, swigValue);
    }

    public static pjsua_call_media_status swigToEnum(int swigValue) {
        return find(swigValues, swigValue);
    }
}
