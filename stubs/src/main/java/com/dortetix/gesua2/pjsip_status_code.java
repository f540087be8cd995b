/* Stand-in for the native SIP stack's SWIG binding: enum pjsip_status_code. */
package com.dortetix.gesua2;

public final class pjsip_status_code extends SwigEnum {
    public static final pjsip_status_code PJSIP_SC_TRYING = new pjsip_status_code("PJSIP_SC_TRYING", 100);
    public static final pjsip_status_code PJSIP_SC_RINGING = new pjsip_status_code("PJSIP_SC_RINGING", 180);
    public static final pjsip_status_code PJSIP_SC_CALL_BEING_FORWARDED = new pjsip_status_code("PJSIP_SC_CALL_BEING_FORWARDED", 181);
    public static final pjsip_status_code PJSIP_SC_QUEUED = new pjsip_status_code("PJSIP_SC_QUEUED", 182);
    public static final pjsip_status_code PJSIP_SC_PROGRESS = new pjsip_status_code("PJSIP_SC_PROGRESS", 183);
    public static final pjsip_status_code PJSIP_SC_OK = new pjsip_status_code("PJSIP_SC_OK", 200);
    public static final pjsip_status_code PJSIP_SC_ACCEPTED = new pjsip_status_code("PJSIP_SC_ACCEPTED", 202);
    public static final pjsip_status_code PJSIP_SC_MOVED_PERMANENTLY = new pjsip_status_code("PJSIP_SC_MOVED_PERMANENTLY", 301);
    public static final pjsip_status_code PJSIP_SC_MOVED_TEMPORARILY = new pjsip_status_code("PJSIP_SC_MOVED_TEMPORARILY", 302);
    public static final pjsip_status_code PJSIP_SC_BAD_REQUEST = new pjsip_status_code("PJSIP_SC_BAD_REQUEST", 400);
    public static final pjsip_status_code PJSIP_SC_UNAUTHORIZED = new pjsip_status_code("PJSIP_SC_UNAUTHORIZED", 401);
    public static final pjsip_status_code PJSIP_SC_FORBIDDEN = new pjsip_status_code("PJSIP_SC_FORBIDDEN", 403);
    public static final pjsip_status_code PJSIP_SC_NOT_FOUND = new pjsip_status_code("PJSIP_SC_NOT_FOUND", 404);
    public static final pjsip_status_code PJSIP_SC_METHOD_NOT_ALLOWED = new pjsip_status_code("PJSIP_SC_METHOD_NOT_ALLOWED", 405);
    public static final pjsip_status_code PJSIP_SC_PROXY_AUTHENTICATION_REQUIRED = new pjsip_status_code("PJSIP_SC_PROXY_AUTHENTICATION_REQUIRED", 407);
    public static final pjsip_status_code PJSIP_SC_REQUEST_TIMEOUT = new pjsip_status_code("PJSIP_SC_REQUEST_TIMEOUT", 408);
    public static final pjsip_status_code PJSIP_SC_TEMPORARILY_UNAVAILABLE = new pjsip_status_code("PJSIP_SC_TEMPORARILY_UNAVAILABLE", 480);
    public static final pjsip_status_code PJSIP_SC_CALL_TSX_DOES_NOT_EXIST = new pjsip_status_code("PJSIP_SC_CALL_TSX_DOES_NOT_EXIST", 481);
    public static final pjsip_status_code PJSIP_SC_BUSY_HERE = new pjsip_status_code("PJSIP_SC_BUSY_HERE", 486);
    public static final pjsip_status_code PJSIP_SC_REQUEST_TERMINATED = new pjsip_status_code("PJSIP_SC_REQUEST_TERMINATED", 487);
    public static final pjsip_status_code PJSIP_SC_NOT_ACCEPTABLE_HERE = new pjsip_status_code("PJSIP_SC_NOT_ACCEPTABLE_HERE", 488);
    public static final pjsip_status_code PJSIP_SC_INTERNAL_SERVER_ERROR = new pjsip_status_code("PJSIP_SC_INTERNAL_SERVER_ERROR", 500);
    public static final pjsip_status_code PJSIP_SC_NOT_IMPLEMENTED = new pjsip_status_code("PJSIP_SC_NOT_IMPLEMENTED", 501);
    public static final pjsip_status_code PJSIP_SC_SERVICE_UNAVAILABLE = new pjsip_status_code("PJSIP_SC_SERVICE_UNAVAILABLE", 503);
    public static final pjsip_status_code PJSIP_SC_BUSY_EVERYWHERE = new pjsip_status_code("PJSIP_SC_BUSY_EVERYWHERE", 600);
    public static final pjsip_status_code PJSIP_SC_DECLINE = new pjsip_status_code("PJSIP_SC_DECLINE", 603);

    private static final pjsip_status_code[] swigValues = {
        PJSIP_SC_TRYING, PJSIP_SC_RINGING, PJSIP_SC_CALL_BEING_FORWARDED,
        PJSIP_SC_QUEUED, PJSIP_SC_PROGRESS, PJSIP_SC_OK,
        PJSIP_SC_ACCEPTED, PJSIP_SC_MOVED_PERMANENTLY, PJSIP_SC_MOVED_TEMPORARILY,
        PJSIP_SC_BAD_REQUEST, PJSIP_SC_UNAUTHORIZED, PJSIP_SC_FORBIDDEN,
        PJSIP_SC_NOT_FOUND, PJSIP_SC_METHOD_NOT_ALLOWED, PJSIP_SC_PROXY_AUTHENTICATION_REQUIRED,
        PJSIP_SC_REQUEST_TIMEOUT, PJSIP_SC_TEMPORARILY_UNAVAILABLE, PJSIP_SC_CALL_TSX_DOES_NOT_EXIST,
        PJSIP_SC_BUSY_HERE, PJSIP_SC_REQUEST_TERMINATED, PJSIP_SC_NOT_ACCEPTABLE_HERE,
        PJSIP_SC_INTERNAL_SERVER_ERROR, PJSIP_SC_NOT_IMPLEMENTED, PJSIP_SC_SERVICE_UNAVAILABLE,
        PJSIP_SC_BUSY_EVERYWHERE, PJSIP_SC_DECLINE,
    };

    private pjsip_status_code(String swigName, int swigValue) {
        super(swigName, swigValue);
    }

    public static pjsip_status_code swigToEnum(int swigValue) {
        return find(swigValues, swigValue);
    }
}
