/*
 * Wraps a native SIP account, holding its profile-based config and the buddies it created. Each
 * instance puts itself in a shared static map keyed by its account id, so static lookup can find
 * it from an id alone. Outgoing calls turn a bare number into a full URI with buildUri before
 * dialing. Native callbacks for registration and incoming calls go to the engine's observer, and
 * incoming calls are answered with ringing and, if the profile asks, given an auto answer timer.
 */
package com.dortetix.geservice.service;

import com.dortetix.geservice.api.GEProfile;
import com.dortetix.gesua2.Account;
import com.dortetix.gesua2.BuddyConfig;
import com.dortetix.gesua2.CallInfo;
import com.dortetix.gesua2.CallOpParam;
import com.dortetix.gesua2.CallSetting;
import com.dortetix.gesua2.OnIncomingCallParam;
import com.dortetix.gesua2.OnInstantMessageParam;
import com.dortetix.gesua2.OnRegStateParam;
import com.dortetix.gesua2.pjsip_status_code;

import java.util.ArrayList;
import java.util.LinkedHashMap;

class GEAccount extends Account
{
    /**
     * Registry of live accounts by id; every read and write of it is done under a lock on the map
     * itself.
     */
    public static LinkedHashMap<Integer, GEAccount> maps = new LinkedHashMap<Integer, GEAccount>();


    protected GEAccountConfig cfg;
    public ArrayList<GEBuddy> buddyList = new ArrayList<GEBuddy>();

    /**
     * getId() is read here, so the entry is keyed by whatever id the base object reports at
     * construction.
     */
    GEAccount(GEAccountConfig config) {
        cfg = config;
        synchronized (maps) {
            maps.put(getId(), this);
        }
    }

    public GEAccountConfig getCfg() {
        return cfg;
    }

    /**
     * The new config is stored before the native modify, so getCfg and buildUri see it even if
     * modify throws.
     */
    public void modify(GEAccountConfig config) throws Exception {
        cfg = config;
        GEEngine.regThread();
        super.modify(cfg);
    }

    /**
     * For number 1001, a profile domain D and port 5060, the result is sip:1001@D:5060.
     */
    public String buildUri(String number) {
        GEProfile profile = cfg.getProfile();
        String uri = "sip:" + number + "@" + profile.getCsDomain() + ":" + profile.getPort();
        return uri;
    }

    public String getLocalNumber() {
        return cfg.getProfile().getUser();
    }

    /**
     * Returns null when native creation fails, after deleting the half-built buddy; a failed
     * presence subscription is ignored and the buddy is still kept.
     */
    public GEBuddy addBuddy(BuddyConfig config) {
        GEBuddy buddy = new GEBuddy(config);

        try {
            buddy.create(this, config);
        } catch (Exception e) {
            buddy.delete();
            buddy = null;
        }

        if (buddy != null) {
            buddyList.add(buddy);

            if (config.getSubscribe()) {
                try {
                    buddy.subscribePresence(true);
                } catch (Exception e) {
                }
            }
        }

        return buddy;
    }

    public void delBuddy(GEBuddy buddy) {
        buddyList.remove(buddy);
        buddy.delete();
    }

    /**
     * An index out of range throws from get before anything is removed or deleted.
     */
    public void delBuddy(int i) {
        GEBuddy buddy = buddyList.get(i);

        /*
         * Remove buddy from buddy list.
         */
        buddyList.remove(i);

        /*
         * Delete buddy.
         */
        buddy.delete();
    }

    @Override
    public void onRegState(OnRegStateParam prm) {
        GEEngine.regThread();
        GEEngine.getInstance().observer.notifyRegState(getId(), prm.getCode(), prm.getReason(), prm.getExpiration());
    }

    @Override
    public void onIncomingCall(OnIncomingCallParam prm) {
        GEEngine.regThread();
        GEEngine.println("======== Incoming call ======== ");
        GECall call = new GECall(this, prm.getCallId());


        GEEngine.getInstance().observer.notifyIncomingCall(call);

        try {
            CallInfo callinfo = call.getInfo();
            GEEngine.println("getRemVideoCount= " + callinfo.getRemVideoCount());

            CallOpParam prm1 = new CallOpParam();
            CallSetting opt = new CallSetting();
            // Video is offered back only when the caller offered it: a remote video count of 2
            // still gives 1, and 0 gives 0.
            opt.setVideoCount(callinfo.getRemVideoCount() > 0 ? 1 : 0);
            prm1.setOpt(opt);
            // Answering with 180 Ringing only signals alerting; the real answer comes later, from
            // the auto answer timer or elsewhere.
            prm1.setStatusCode(pjsip_status_code.PJSIP_SC_RINGING);
            call.answer(prm1);

            GEEngine.println("autoAnswer="+cfg.getProfile().isAutoAnswer()+"cfg.getProfile().getAutoAnswerDelayMs()==>"+cfg.getProfile().getAutoAnswerDelayMs());
            if (cfg.getProfile().isAutoAnswer()) {
                int autoAnswerDelayMs = cfg.getProfile().getAutoAnswerDelayMs();
                // A delay of 0 means the profile set none, so the shared default timeout is used
                // instead.
                if (autoAnswerDelayMs == 0) {
                    autoAnswerDelayMs = GETimeoutDef.TIMEOUT_DEFAULT_AUTO_ANSWER;
                }

                // The auto answer timer task is kept on the call.
                call.setTimerAutoAnswer(GEEngine.ep.utilTimerSchedule(call, GETimeoutType.TIMEOUT_TYPE_AUTO_ANSWER, autoAnswerDelayMs));
            }

        } catch (Exception e) {
            // Any failure while answering or scheduling is only printed, leaving the call in
            // whatever state it reached.
            e.printStackTrace();
        }

    }

    @Override
    public void onInstantMessage(OnInstantMessageParam prm) {
        GEEngine.regThread();
        GEEngine.println("======== Incoming pager ======== ");
        GEEngine.println("From     : " + prm.getFromUri());
        GEEngine.println("To       : " + prm.getToUri());
        GEEngine.println("Contact  : " + prm.getContactUri());
        GEEngine.println("Mimetype : " + prm.getContentType());
        GEEngine.println("Body     : " + prm.getMsgBody());
    }

    public void onTimer(OnGETimerParam param) {
    }

    /**
     * Returns null for an id with no registered account.
     */
    public static GEAccount lookup(int accountId) {
        synchronized (maps) {
            return maps.get(accountId);
        }
    }

    /**
     * Removes this account's entry from the registry before the base class finalizes.
     */
    @Override
    protected void finalize() {
        synchronized (maps) {
            maps.remove(getId());
        }
        super.finalize();
    }

    /**
     * The argument is a number, not a URI; the call always offers one audio and one video stream.
     */
    public GECall placeCall(String uri) throws Exception{
        GECall call = new GECall(this);
        uri = buildUri(uri);

        CallOpParam prm = new CallOpParam();
        prm.getOpt().setVideoCount(1);
        prm.getOpt().setAudioCount(1);

        call.makeCall(uri, prm);

        GEEngine.println("makeCall to " + uri);

        return call;
    }
}
