/* Stand-in for the native SIP stack's SWIG binding: a codec and its priority (0 = disabled). */
package com.dortetix.gesua2;

public class CodecInfo {
    private final String codecId;
    private short priority;

    CodecInfo(String codecId, short priority) {
        this.codecId = codecId;
        this.priority = priority;
    }

    public String getCodecId() {
        return codecId;
    }

    public void setPriority(short priority) {
        this.priority = priority;
    }
}
