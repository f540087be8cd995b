/* Stand-in for the native SIP stack's SWIG binding: one log line handed to the LogWriter. */
package com.dortetix.gesua2;

public class LogEntry {
    private final String msg;

    LogEntry(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
