/* Stand-in for the native SIP stack's SWIG binding: parameters of VideoPreview.start. */
package com.dortetix.gesua2;

public class VideoPreviewOpParam {
    private VideoWindowHandle window;

    public VideoWindowHandle getWindow() {
        return window;
    }

    public void setWindow(VideoWindowHandle window) {
        this.window = window;
    }
}
