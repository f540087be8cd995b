/*
 * Integer codes naming the kind of timeout a timer task reports in its parameter.
 */
package com.dortetix.geservice.service;

class GETimeoutType {
	
	public static final int TIMEOUT_TYPE_SYS_CHECK = 1;
	public static final int TIMEOUT_TYPE_AUTO_ANSWER = 2;
	public static final int TIMEOUT_TYPE_SEND_PFRAME = 3;
	public static final int TIMEOUT_TYPE_MAX_DURATION = 4;
	
}
