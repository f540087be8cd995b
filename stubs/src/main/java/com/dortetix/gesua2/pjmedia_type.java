/* Stand-in for the native SIP stack's SWIG binding: enum pjmedia_type. */
package com.dortetix.gesua2;

public final class pjmedia_type extends SwigEnum {
    public static final pjmedia_type PJMEDIA_TYPE_AUDIO = new pjmedia_type("PJMEDIA_TYPE_AUDIO", 1);
    public static final pjmedia_type PJMEDIA_TYPE_VIDEO = new pjmedia_type("PJMEDIA_TYPE_VIDEO", 2);

    private pjmedia_type(String swigName, int swigValue) {
        super(swigName, swigValue);
    }
}
