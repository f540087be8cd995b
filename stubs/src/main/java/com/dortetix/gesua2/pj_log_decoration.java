/* Stand-in for the native SIP stack's SWIG binding: enum pj_log_decoration. */
package com.dortetix.gesua2;

public final class pj_log_decoration extends SwigEnum {
    public static final pj_log_decoration PJ_LOG_HAS_TIME = new pj_log_decoration("PJ_LOG_HAS_TIME", 16);
    public static final pj_log_decoration PJ_LOG_HAS_SENDER = new pj_log_decoration("PJ_LOG_HAS_SENDER", 64);
    public static final pj_log_decoration PJ_LOG_HAS_NEWLINE = new pj_log_decoration("PJ_LOG_HAS_NEWLINE", 128);
    public static final pj_log_decoration PJ_LOG_HAS_CR = new pj_log_decoration("PJ_LOG_HAS_CR", 256);

    private pj_log_decoration(String swigName, int swigValue) {
        super(swigName, swigValue);
    }
}
