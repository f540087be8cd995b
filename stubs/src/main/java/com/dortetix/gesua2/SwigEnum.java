/*
 * Stand-in for the native SIP stack's SWIG binding: the shared part of its enum classes
 * (a name and a value; swigToEnum finds a value's instance).
 */
package com.dortetix.gesua2;

abstract class SwigEnum {
    private final String swigName;
    private final int swigValue;

    SwigEnum(String swigName, int swigValue) {
        this.swigName = swigName;
        this.swigValue = swigValue;
    }

    public final int swigValue() {
        return swigValue;
    }

    @Override
    public String toString() {
        return swigName;
    }

    static <T extends SwigEnum> T find(T[] values, int swigValue) {
        for (T value : values) {
            if (value.swigValue() == swigValue) {
                return value;
            }
        }
        throw new IllegalArgumentException("No enum " + values[0].getClass() + " with value " + swigValue);
    }
}
