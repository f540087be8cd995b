/*
 * Adds knock callbacks to GEAppObserver: one for unlocking and one for knock state.
 */
package com.dortetix.geservice.service;

interface GEGateAppObserver extends GEAppObserver {
    void notifyDoUnlock(GEGateKnock knock, GECall call);
    void notifyKnockState(GEGateKnock knock, String link, GEGateCall call);
}
