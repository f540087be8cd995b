/* Stand-in for the native SIP stack's SWIG binding: the application's log sink (a director class). */
package com.dortetix.gesua2;

public class LogWriter {
    public void write(LogEntry entry) {
    }
}
