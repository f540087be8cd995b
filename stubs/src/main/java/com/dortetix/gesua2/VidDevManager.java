/* Stand-in for the native SIP stack's SWIG binding: the video devices and their capture orientation. */
package com.dortetix.gesua2;

import java.util.HashMap;
import java.util.Map;

public class VidDevManager {
    private final Map<Integer, pjmedia_orient> orients = new HashMap<>();

    /** The stand-in's device list is fixed, so there is nothing to find again. */
    public void refreshDevs() throws Exception {
    }

    public synchronized void setCaptureOrient(int devId, pjmedia_orient orient, boolean keep) throws Exception {
        orients.put(devId, orient);
    }
}
