/* Stand-in for the native SIP stack's SWIG binding: enum pjsua_100rel_use. */
package com.dortetix.gesua2;

public final class pjsua_100rel_use extends SwigEnum {
    public static final pjsua_100rel_use PJSUA_100REL_OPTIONAL = new pjsua_100rel_use("PJSUA_100REL_OPTIONAL", 2);

    private pjsua_100rel_use(String swigName, int swigValue) {
        super(swigName, swigValue);
    }
}
