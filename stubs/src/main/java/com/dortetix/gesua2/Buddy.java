/*
 * Stand-in for the native SIP stack's SWIG binding: a buddy (a director class). Its presence is
 * read from the account of this process filed under the buddy URI's user part: online while that
 * account's registration is active.
 */
package com.dortetix.gesua2;

public class Buddy {
    private Account acc;
    private String uri;
    private boolean subscribed;

    public void create(Account acc, BuddyConfig cfg) throws Exception {
        synchronized (Sua.LOCK) {
            acc.checkCreated();
            this.acc = acc;
            uri = cfg.getUri();
            if (cfg.getSubscribe()) {
                subscribe(true);
            }
        }
    }

    public void subscribePresence(boolean subscribe) throws Exception {
        synchronized (Sua.LOCK) {
            if (acc == null) {
                throw new Exception("gesua2: buddy not created");
            }
            subscribe(subscribe);
        }
    }

    private void subscribe(boolean subscribe) {
        subscribed = subscribe;
        Sua.post(this::onBuddyState);
    }

    public BuddyInfo getInfo() throws Exception {
        synchronized (Sua.LOCK) {
            if (acc == null) {
                throw new Exception("gesua2: buddy not created");
            }
            if (!subscribed) {
                return new BuddyInfo(pjsip_evsub_state.PJSIP_EVSUB_STATE_NULL,
                        new PresenceStatus(pjsua_buddy_status.PJSUA_BUDDY_STATUS_UNKNOWN, ""));
            }
            Account target = Sua.findByUser(Sua.userOf(uri));
            boolean online = target != null && target.regActive();
            return new BuddyInfo(pjsip_evsub_state.PJSIP_EVSUB_STATE_ACTIVE, new PresenceStatus(online
                    ? pjsua_buddy_status.PJSUA_BUDDY_STATUS_ONLINE : pjsua_buddy_status.PJSUA_BUDDY_STATUS_OFFLINE, ""));
        }
    }

    public void delete() {
        synchronized (Sua.LOCK) {
            acc = null;
        }
    }

    public void onBuddyState() {
    }
}
