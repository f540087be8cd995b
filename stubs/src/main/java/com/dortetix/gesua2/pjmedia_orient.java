/* Stand-in for the native SIP stack's SWIG binding: enum pjmedia_orient. */
package com.dortetix.gesua2;

public final class pjmedia_orient extends SwigEnum {
    public static final pjmedia_orient PJMEDIA_ORIENT_UNKNOWN = new pjmedia_orient("PJMEDIA_ORIENT_UNKNOWN", 0);
    public static final pjmedia_orient PJMEDIA_ORIENT_NATURAL = new pjmedia_orient("PJMEDIA_ORIENT_NATURAL", 1);
    public static final pjmedia_orient PJMEDIA_ORIENT_ROTATE_90DEG = new pjmedia_orient("PJMEDIA_ORIENT_ROTATE_90DEG", 2);
    public static final pjmedia_orient PJMEDIA_ORIENT_ROTATE_180DEG = new pjmedia_orient("PJMEDIA_ORIENT_ROTATE_180DEG", 3);
    public static final pjmedia_orient PJMEDIA_ORIENT_ROTATE_270DEG = new pjmedia_orient("PJMEDIA_ORIENT_ROTATE_270DEG", 4);

    private pjmedia_orient(String swigName, int swigValue) {
        super(swigName, swigValue);
    }
}
