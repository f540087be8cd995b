/* Stand-in for the native SIP stack's SWIG binding: enum pjmedia_dir. */
package com.dortetix.gesua2;

public final class pjmedia_dir extends SwigEnum {
    public static final pjmedia_dir PJMEDIA_DIR_ENCODING_DECODING = new pjmedia_dir("PJMEDIA_DIR_ENCODING_DECODING", 3);

    private pjmedia_dir(String swigName, int swigValue) {
        super(swigName, swigValue);
    }
}
