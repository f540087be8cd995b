/* Stand-in for the native SIP stack's SWIG binding: the Android surface a video window draws on. */
package com.dortetix.gesua2;

import android.view.Surface;

public class WindowHandle {
    private Surface window;

    public Surface getWindow() {
        return window;
    }

    public void setWindow(Surface window) {
        this.window = window;
    }
}
