/* Stand-in for the native SIP stack's SWIG binding: one SIP header (name and value). */
package com.dortetix.gesua2;

public class SipHeader {
    private String hName = "";
    private String hValue = "";

    public String getHName() {
        return hName;
    }

    public void setHName(String hName) {
        this.hName = hName;
    }

    public String getHValue() {
        return hValue;
    }

    public void setHValue(String hValue) {
        this.hValue = hValue;
    }
}
