package com.dortetix.geservice.service;

/**
 * Where a WAV file is played.
 */
class GEWavDirection {
	
	public static final int WAV_DIR_LOCAL = 1; //Play at local sound card for the user to hear
	public static final int WAV_DIR_REMOTE = 2; //Send over the line to the remote party
	public static final int WAV_DIR_BOTH = 3; //play at local sound card and send over the line
	
}
