/*
 * Default delays for the sys-check, auto-answer and send-pframe timers.
 */
package com.dortetix.geservice.service;

class GETimeoutDef {
	
	public static final int TIMEOUT_DEFAULT_SYS_CHECK = 30000;
	public static final int TIMEOUT_DEFAULT_AUTO_ANSWER = 201;
	public static final int TIMEOUT_DEFAULT_SEND_PFRAME = 200;
	
}
