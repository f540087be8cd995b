/* Stand-in for the native SIP stack's SWIG binding: enum pjmedia_type. */
package com.dortetix.gesua2;

public final class pjmedia_type extends SwigEnum {
    public static final pjmedia_type PJMEDIA_TYPE_NONE = new pjmedia_type("PJMEDIA_TYPE_NONE", 0);
    public static final pjmedia_type PJMEDIA_TYPE_AUDIO = new pjmedia_type("PJMEDIA_TYPE_AUDIO", 1);
    public static final pjmedia_type PJMEDIA_TYPE_VIDEO = new pjmedia_type("PJMEDIA_TYPE_VIDEO", 2);
    public static final pjmedia_type PJMEDIA_TYPE_APPLICATION = new pjmedia_type("PJMEDIA_TYPE_APPLICATION", 3);
    public static final pjmedia_type PJMEDIA_TYPE_UNKNOWN = new pjmedia_type("PJMEDIA_TYPE_UNKNOWN", 4);

    private static final pjmedia_type[] swigValues = {
        PJMEDIA_TYPE_NONE, PJMEDIA_TYPE_AUDIO, PJMEDIA_TYPE_VIDEO,
        PJMEDIA_TYPE_APPLICATION, PJMEDIA_TYPE_UNKNOWN,
    };

    private pjmedia_type(String swigName, int swigValue) {
        super(swigName, swigValue);
    }

    public static pjmedia_type swigToEnum(int swigValue) {
        return find(swigValues, swigValue);
    }
}
