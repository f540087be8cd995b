/* Stand-in for the native SIP stack's SWIG binding: enum pjsua_call_vid_strm_op. */
package com.dortetix.gesua2;

public final class pjsua_call_vid_strm_op extends SwigEnum {
    public static final pjsua_call_vid_strm_op PJSUA_CALL_VID_STRM_CHANGE_CAP_DEV = new pjsua_call_vid_strm_op("PJSUA_CALL_VID_STRM_CHANGE_CAP_DEV", 4);
    public static final pjsua_call_vid_strm_op PJSUA_CALL_VID_STRM_SEND_KEYFRAME = new pjsua_call_vid_strm_op("PJSUA_CALL_VID_STRM_SEND_KEYFRAME", 7);

    private pjsua_call_vid_strm_op(String swigName, int swigValue) {
        super(swigName, swigValue);
    }
}
