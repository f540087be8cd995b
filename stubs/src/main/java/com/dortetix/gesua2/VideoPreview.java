/* Stand-in for the native SIP stack's SWIG binding: the preview of a capture device (keeps whether it runs and where). */
package com.dortetix.gesua2;

public class VideoPreview {
    private final int devId;
    private boolean active;
    private VideoWindowHandle window;

    public VideoPreview(int devId) {
        this.devId = devId;
    }

    public synchronized void start(VideoPreviewOpParam param) throws Exception {
        window = param.getWindow();
        active = true;
    }

    public synchronized void stop() throws Exception {
        active = false;
    }
}
