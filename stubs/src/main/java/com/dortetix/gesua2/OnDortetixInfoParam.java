/* Stand-in for the native SIP stack's SWIG binding: parameter of Call.onDortetixInfo: the body of an INFO the peer sent. */
package com.dortetix.gesua2;

public class OnDortetixInfoParam {
    private String info;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
