/* Stand-in for the native SIP stack's SWIG binding: media settings of the endpoint. */
package com.dortetix.gesua2;

public class MediaConfig {
    private boolean noVad;
    private boolean vidPreviewEnableNative;

    public void setNoVad(boolean noVad) {
        this.noVad = noVad;
    }

    public void setVidPreviewEnableNative(boolean vidPreviewEnableNative) {
        this.vidPreviewEnableNative = vidPreviewEnableNative;
    }
}
