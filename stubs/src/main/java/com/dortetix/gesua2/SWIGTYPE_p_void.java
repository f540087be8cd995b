/* Stand-in for the native SIP stack's SWIG binding: an opaque native pointer (a plain number here). */
package com.dortetix.gesua2;

public class SWIGTYPE_p_void {
    private final long swigCPtr;

    protected SWIGTYPE_p_void(long cPtr, boolean futureUse) {
        swigCPtr = cPtr;
    }

    protected static long getCPtr(SWIGTYPE_p_void obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }
}
