/*
 * Knock timing defaults in milliseconds, written as seconds times 1000, added to GETimeoutDef. The
 * eye and mobile durations subtract 30 and 65 seconds from 120, giving 90000 and 55000, both
 * shorter than the 120000 finish.
 */
package com.dortetix.geservice.service;

class GEGateTimeoutDef  extends GETimeoutDef{

	public final static int  TIMEOUT_DEFAULT_KNOCK_GOT_1xx  						= 6 * 1000 ;
	
	public final static int  TIMEOUT_DEFAULT_KNOCK_RETRY_CALL_MASTER  				= 8 * 1000 ;
	
	/**
	 * The retry delays in the next two constants are plain 100 and 10, not seconds times 1000.
	 */
	public final static int  TIMEOUT_DEFAULT_KNOCK_RETRY_CALL_NEXT      			= 100  ;
	
	public final static int  TIMEOUT_DEFAULT_KNOCK_RETRY_CALL_NOW      			= 10  ;
	
	public final static int  TIMEOUT_DEFAULT_KNOCK_PUSH_WAIT      					= 32 * 1000  ;
	
	public final static int  TIMEOUT_DEFAULT_KNOCK_WAIT_CONFIRM_EYE      			= 40 * 1000   ;
	public final static int  TIMEOUT_DEFAULT_KNOCK_WAIT_CONFIRM_MOBILE      		= 20 * 1000   ;
	
	public final static int  TIMEOUT_DEFAULT_KNOCK_DURATION_EYE      				= (120 - 30) * 1000   ;
	public final static int  TIMEOUT_DEFAULT_KNOCK_DURATION_MOBILE      			= (120 - 65) * 1000   ;
	
	public final static int  TIMEOUT_DEFAULT_KNOCK_FINISH      						= 120 * 1000   ;
	
	public final static int  TIMEOUT_DEFAULT_KNOCK_UNLOCK_TIMEOUT      			= 10 * 1000   ;
		
}
