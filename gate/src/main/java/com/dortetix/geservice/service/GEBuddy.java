/*
 * Extends the native buddy with its config, turns its presence into display text, and forwards
 * each buddy state change to the engine's observer.
 */
package com.dortetix.geservice.service;

import com.dortetix.gesua2.Buddy;
import com.dortetix.gesua2.BuddyConfig;
import com.dortetix.gesua2.BuddyInfo;
import com.dortetix.gesua2.pjsip_evsub_state;
import com.dortetix.gesua2.pjsua_buddy_status;

class GEBuddy extends Buddy
{
    public BuddyConfig cfg;

    GEBuddy(BuddyConfig config) {
        cfg = config;
    }

    /**
     * Returns "?" when the info can't be read, and an empty string when the presence subscription
     * is not active.
     */
    String getStatusText() {
        BuddyInfo bi;

        try {
            bi = getInfo();
        } catch (Exception e) {
            return "?";
        }

        String status_text = "";
        if (bi.getSubState() == pjsip_evsub_state.PJSIP_EVSUB_STATE_ACTIVE) {
            if (bi.getPresStatus().getStatus() == pjsua_buddy_status.PJSUA_BUDDY_STATUS_ONLINE) {
                status_text = bi.getPresStatus().getStatusText();
                // An online buddy with no custom text is shown as "Online".
                if (status_text == null || status_text.length() == 0)
                    status_text = "Online";
            } else if (bi.getPresStatus().getStatus() == pjsua_buddy_status.PJSUA_BUDDY_STATUS_OFFLINE) {
                status_text = "Offline";
            } else {
                status_text = "Unknown";
            }
        }

        return status_text;
    }

    /**
     * Hands this buddy to the observer, which can then call getStatusText for its current
     * presence.
     */
    @Override
    public void onBuddyState() {
        GEEngine.getInstance().observer.notifyBuddyState(this);
    }
}
