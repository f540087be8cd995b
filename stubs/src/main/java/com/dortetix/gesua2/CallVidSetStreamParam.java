/* Stand-in for the native SIP stack's SWIG binding: parameters of Call.vidSetStream. */
package com.dortetix.gesua2;

public class CallVidSetStreamParam {
    private int medIdx = -1;
    private pjmedia_dir dir;
    private int capDev = pjsua2.INVALID_ID;

    public int getMedIdx() {
        return medIdx;
    }

    public void setMedIdx(int medIdx) {
        this.medIdx = medIdx;
    }

    public void setDir(pjmedia_dir dir) {
        this.dir = dir;
    }

    public int getCapDev() {
        return capDev;
    }

    public void setCapDev(int capDev) {
        this.capDev = capDev;
    }
}
