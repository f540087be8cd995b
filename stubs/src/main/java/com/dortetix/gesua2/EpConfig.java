/* Stand-in for the native SIP stack's SWIG binding: the endpoint's settings given to libInit. */
package com.dortetix.gesua2;

public class EpConfig {
    private final UaConfig uaConfig = new UaConfig();
    private final LogConfig logConfig = new LogConfig();
    private final MediaConfig medConfig = new MediaConfig();

    public UaConfig getUaConfig() {
        return uaConfig;
    }

    public LogConfig getLogConfig() {
        return logConfig;
    }

    public MediaConfig getMedConfig() {
        return medConfig;
    }
}
