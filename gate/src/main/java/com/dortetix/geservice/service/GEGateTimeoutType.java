/*
 * Integer ids 101 to 106, added to GETimeoutType, for the knock timer kinds.
 */
package com.dortetix.geservice.service;

class GEGateTimeoutType extends GETimeoutType {

	public final static int  TIMEOUT_TYPE_KNOCK_GOT_1XX  					=  101;
	
	public final static int  TIMEOUT_TYPE_KNOCK_PUSH_WAIT  					=  102;
	
	public final static int  TIMEOUT_TYPE_KNOCK_RETRY_CALL  				=  103;
	
	public final static int  TIMEOUT_TYPE_KNOCK_UNLOCK_TIMEOUT  			=  104;
	
	public final static int  TIMEOUT_TYPE_KNOCK_WAIT_CONFIRM 				=  105;
	
	public final static int  TIMEOUT_TYPE_KNOCK_FINISH  					=  106;
}
