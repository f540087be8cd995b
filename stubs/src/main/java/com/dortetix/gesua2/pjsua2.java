/* Stand-in for the native SIP stack's SWIG binding: its module constants. */
package com.dortetix.gesua2;

public final class pjsua2 {
    /** An id that names no call, account, window or device. */
    public static final int INVALID_ID = -1;

    private pjsua2() {
    }
}
