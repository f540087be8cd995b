/* Stand-in for the native SIP stack's SWIG binding: enum pjmedia_dir. */
package com.dortetix.gesua2;

public final class pjmedia_dir extends SwigEnum {
    public static final pjmedia_dir PJMEDIA_DIR_NONE = new pjmedia_dir("PJMEDIA_DIR_NONE", 0);
    public static final pjmedia_dir PJMEDIA_DIR_ENCODING = new pjmedia_dir("PJMEDIA_DIR_ENCODING", 1);
    public static final pjmedia_dir PJMEDIA_DIR_DECODING = new pjmedia_dir("PJMEDIA_DIR_DECODING", 2);
    public static final pjmedia_dir PJMEDIA_DIR_ENCODING_DECODING = new pjmedia_dir("PJMEDIA_DIR_ENCODING_DECODING", 3);

    private static final pjmedia_dir[] swigValues = {
        PJMEDIA_DIR_NONE, PJMEDIA_DIR_ENCODING, PJMEDIA_DIR_DECODING,
        PJMEDIA_DIR_ENCODING_DECODING,
    };

    private pjmedia_dir(String swigName, int swigValue) {
        super(swigName, swigValue);
    }

    public static pjmedia_dir swigToEnum(int swigValue) {
        return find(swigValues, swigValue);
    }
}
