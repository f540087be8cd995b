/* Stand-in for the native SIP stack's SWIG binding: the library version. */
package com.dortetix.gesua2;

public class Version {
    private final String full;

    Version(String full) {
        this.full = full;
    }

    public String getFull() {
        return full;
    }
}
