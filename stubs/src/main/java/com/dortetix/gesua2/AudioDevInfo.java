/* Stand-in for the native SIP stack's SWIG binding: an audio device (one input, one output). */
package com.dortetix.gesua2;

public class AudioDevInfo {
    private final String name;
    private final String driver;

    AudioDevInfo(String name, String driver) {
        this.name = name;
        this.driver = driver;
    }

    public String getName() {
        return name;
    }

    public String getDriver() {
        return driver;
    }

    /**
     * Always 1 here, and so is getOutputCount; the binding reports the device's own counts.
     */
    public long getInputCount() {
        return 1;
    }

    public long getOutputCount() {
        return 1;
    }
}
