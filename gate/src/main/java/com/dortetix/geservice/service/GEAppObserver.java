/*
 * Receives registration, incoming call, call state, media state and buddy state events; GEAccount
 * and GEBuddy forward their native callbacks through it.
 */
package com.dortetix.geservice.service;

import com.dortetix.gesua2.pjsip_status_code;

interface GEAppObserver
{
    void notifyRegState(int accountId, pjsip_status_code status_code, String reason_text, int expiration);
    void notifyIncomingCall(GECall call);
    void notifyCallState(GECall call);
    void notifyCallMediaState(GECall call);
    void notifyBuddyState(GEBuddy buddy);
}
