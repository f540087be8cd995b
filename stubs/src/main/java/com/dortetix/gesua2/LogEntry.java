/* Stand-in for the native SIP stack's SWIG binding: one log line handed to the LogWriter. */
package com.dortetix.gesua2;

public class LogEntry {
    private final int level;
    private final String msg;
    private final long threadId;
    private final String threadName;

    LogEntry(int level, String msg, long threadId, String threadName) {
        this.level = level;
        this.msg = msg;
        this.threadId = threadId;
        this.threadName = threadName;
    }

    public int getLevel() {
        return level;
    }

    public String getMsg() {
        return msg;
    }

    public long getThreadId() {
        return threadId;
    }

    public String getThreadName() {
        return threadName;
    }
}
