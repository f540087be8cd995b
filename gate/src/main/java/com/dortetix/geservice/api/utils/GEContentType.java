package com.dortetix.geservice.api.utils;

/**
 * Content type of the gate's own INFO/MESSAGE bodies.
 */
public class GEContentType {

	public static final String CONTENT_TYPE_DORTETIX = "application/x-dortetix";

	/**
	 * The gate sends these bodies plain (see GEGateCall.sendUnlockStatus), so a received body
	 * reads as it came, whoever the peer is.
	 */
	public static String fastDecryptBody(String peerNumber, String body) {
		// The peer number is not used, and the result is the body itself, null included.
		return body;
	}
}
