/* Stand-in for the native SIP stack's SWIG binding: enum pjsua_call_vid_strm_op. */
package com.dortetix.gesua2;

public final class pjsua_call_vid_strm_op extends SwigEnum {
    public static final pjsua_call_vid_strm_op PJSUA_CALL_VID_STRM_NO_OP = new pjsua_call_vid_strm_op("PJSUA_CALL_VID_STRM_NO_OP", 0);
    public static final pjsua_call_vid_strm_op PJSUA_CALL_VID_STRM_ADD = new pjsua_call_vid_strm_op("PJSUA_CALL_VID_STRM_ADD", 1);
    public static final pjsua_call_vid_strm_op PJSUA_CALL_VID_STRM_REMOVE = new pjsua_call_vid_strm_op("PJSUA_CALL_VID_STRM_REMOVE", 2);
    public static final pjsua_call_vid_strm_op PJSUA_CALL_VID_STRM_CHANGE_DIR = new pjsua_call_vid_strm_op("PJSUA_CALL_VID_STRM_CHANGE_DIR", 3);
    public static final pjsua_call_vid_strm_op PJSUA_CALL_VID_STRM_CHANGE_CAP_DEV = new pjsua_call_vid_strm_op("PJSUA_CALL_VID_STRM_CHANGE_CAP_DEV", 4);
    public static final pjsua_call_vid_strm_op PJSUA_CALL_VID_STRM_START_TRANSMIT = new pjsua_call_vid_strm_op("PJSUA_CALL_VID_STRM_START_TRANSMIT", 5);
    public static final pjsua_call_vid_strm_op PJSUA_CALL_VID_STRM_STOP_TRANSMIT = new pjsua_call_vid_strm_op("PJSUA_CALL_VID_STRM_STOP_TRANSMIT", 6);
    public static final pjsua_call_vid_strm_op PJSUA_CALL_VID_STRM_SEND_KEYFRAME = new pjsua_call_vid_strm_op("PJSUA_CALL_VID_STRM_SEND_KEYFRAME", 7);

    private static final pjsua_call_vid_strm_op[] swigValues = {
        PJSUA_CALL_VID_STRM_NO_OP, PJSUA_CALL_VID_STRM_ADD, PJSUA_CALL_VID_STRM_REMOVE,
        PJSUA_CALL_VID_STRM_CHANGE_DIR, PJSUA_CALL_VID_STRM_CHANGE_CAP_DEV, PJSUA_CALL_VID_STRM_START_TRANSMIT,
        PJSUA_CALL_VID_STRM_STOP_TRANSMIT, PJSUA_CALL_VID_STRM_SEND_KEYFRAME,
    };

    private pjsua_call_vid_strm_op(String swigName, int swigValue) {
        super(swigName, swigValue);
    }

    public static pjsua_call_vid_strm_op swigToEnum(int swigValue) {
        return find(swigValues, swigValue);
    }
}
