package com.dortetix.geservice.service;

import android.os.PowerManager;

import java.util.HashSet;

/**
 * Keeps the CPU awake while queued SIP tasks wait or run: one partial wake lock is held as long
 * as at least one task acquired it and has not released it yet.
 */
class SipWakeLock {

	private final PowerManager powerManager;
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * A set, so a task that acquires twice is freed by a single release call; tasks are matched by
	 * equals.
	 */
	private final HashSet<Object> holders = new HashSet<Object>();

	public SipWakeLock(PowerManager powerManager) {
		this.powerManager = powerManager;
	}

	public synchronized void acquire(Object task) {
		holders.add(task);
		if (wakeLock == null) {
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "geservice:sip");
			// Counting is left to holders, so one release frees the lock however many acquire
			// calls came before.
			wakeLock.setReferenceCounted(false);
		}
		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}
	}

	public synchronized void release(Object task) {
		holders.remove(task);
		if (holders.isEmpty() && wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}
}
