package com.dortetix.geservice.service;

/**
 * What a fired timer task hands to its owner's onTimer: the timer type and its delay in ms.
 */
class OnGETimerParam {

	private int type;
	/**
	 * Milliseconds as a long, so delays past the int limit of about 24.8 days still fit.
	 */
	private long msecDelay;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getMsecDelay() {
		return msecDelay;
	}

	public void setMsecDelay(long msecDelay) {
		this.msecDelay = msecDelay;
	}
}
