/* Stand-in for the native SIP stack's SWIG binding: enum pjsua_100rel_use. */
package com.dortetix.gesua2;

public final class pjsua_100rel_use extends SwigEnum {
    public static final pjsua_100rel_use PJSUA_100REL_NOT_USED = new pjsua_100rel_use("PJSUA_100REL_NOT_USED", 0);
    public static final pjsua_100rel_use PJSUA_100REL_MANDATORY = new pjsua_100rel_use("PJSUA_100REL_MANDATORY", 1);
    public static final pjsua_100rel_use PJSUA_100REL_OPTIONAL = new pjsua_100rel_use("PJSUA_100REL_OPTIONAL", 2);

    private static final pjsua_100rel_use[] swigValues = {
        PJSUA_100REL_NOT_USED, PJSUA_100REL_MANDATORY, PJSUA_100REL_OPTIONAL,
    };

    private pjsua_100rel_use(String swigName, int swigValue) {
        super(swigName, swigValue);
    }

    public static pjsua_100rel_use swigToEnum(int swigValue) {
        return find(swigValues, swigValue);
    }
}
