/* Stand-in for the native SIP stack's SWIG binding: the handle of a native video window. */
package com.dortetix.gesua2;

public class VideoWindowHandle {
    private final WindowHandle handle = new WindowHandle();

    public WindowHandle getHandle() {
        return handle;
    }
}
