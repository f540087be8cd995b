/*
 * Sends each engine log entry's message text to standard output.
 */
package com.dortetix.geservice.service;

import com.dortetix.gesua2.LogEntry;
import com.dortetix.gesua2.LogWriter;

class GELogWriter extends LogWriter {

	@Override
	public void write(LogEntry entry) {
		System.out.println(entry.getMsg());
	}
}
