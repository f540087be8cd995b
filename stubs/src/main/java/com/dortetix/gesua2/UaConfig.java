/* Stand-in for the native SIP stack's SWIG binding: user agent settings of the endpoint. */
package com.dortetix.gesua2;

public class UaConfig {
    private String userAgent = "";
    private int natTypeInSdp;
    private long threadCnt;
    private boolean mainThreadOnly;
    private long maxCalls;

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setNatTypeInSdp(int natTypeInSdp) {
        this.natTypeInSdp = natTypeInSdp;
    }

    public void setThreadCnt(long threadCnt) {
        this.threadCnt = threadCnt;
    }

    public void setMainThreadOnly(boolean mainThreadOnly) {
        this.mainThreadOnly = mainThreadOnly;
    }

    public void setMaxCalls(long maxCalls) {
        this.maxCalls = maxCalls;
    }
}
