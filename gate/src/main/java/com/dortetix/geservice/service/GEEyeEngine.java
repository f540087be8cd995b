/*
 * Engine subclass that installs a GEEyeEndpoint and a GEEyeAccount as the base engine's ep and
 * myAcc, allocating each only once, and makes the profiles it receives auto-answer without
 * auto-ring. placeCall creates a GEEyeKnock instead of dialling, and only one knock is held at a
 * time. getInstance casts the shared sInstance, so this class must be the one that creates it.
 */
package com.dortetix.geservice.service;

import android.os.Bundle;
import android.util.Log;

import com.dortetix.geservice.api.GEGateProfile;
import com.dortetix.geservice.api.GEProfile;
import com.dortetix.gesua2.CallInfo;
import com.dortetix.gesua2.CallOpParam;
import com.dortetix.gesua2.pjsip_role_e;
import com.dortetix.gesua2.pjsip_status_code;

class GEEyeEngine extends GEEngine {
    private String TAG = this.getClass().getName();
    private GEEyeAccount myEyeAcc = null;
    private GEEyeEndpoint myEyeEp = null;

    /**
     * Knock from the latest placeCall; a later placeCall overwrites it, and resetKnock or
     * hangupAll clear it.
     */
    private GEEyeKnock myKnock = null;

    static public GEEyeEngine getInstance() {
        if (sInstance == null) {
            sInstance = new GEEyeEngine();
        }
        regThread();
        return (GEEyeEngine) sInstance;
    }

    public GEEyeEngine() {
        super();
    }

    public GEEyeAppObserver getEyeObserver() {
        return (GEEyeAppObserver) observer;
    }

    @Override
    public void allocEndpoint() {
        // Allocated once; ep points at the same object, so base-engine code and getEyeEp use one
        // endpoint.
        if (myEyeEp == null) {
            myEyeEp = new GEEyeEndpoint();
            ep = myEyeEp;
            Log.d(TAG, "allocEndpoint of GEGateEndpoint");
        }
    }

    static public GEEyeEndpoint getEyeEp() {
        return getInstance().getEndpoint();
    }

    private GEEyeEndpoint getEndpoint() {
        return myEyeEp;
    }

    @Override
    protected void allocAccount(GEProfile profile) {
        if (myEyeAcc == null) {
            myEyeAcc = new GEEyeAccount(myAccCfg);
            myAcc = myEyeAcc;
            Log.d(TAG, "allocAccount of GEEyeAccount");
        }
        // The profile flags are set again on every call, even when the account already exists; a
        // null profile is skipped.
        if (profile != null) {
            profile.setAutoRing(false);
            profile.setAutoAnswer(true);
            profile.setAutoAnswerDelayMs(GETimeoutDef.TIMEOUT_DEFAULT_AUTO_ANSWER);
        }
    }

    @Override
    public void placeCall(String uri, int id, Bundle extra) {
        println("placeCall " + uri + id);
        // Without an account nothing happens. id is only logged and extra is unused, and the
        // previous knock gets no doCleanup here.
        if (myEyeAcc != null) {
            myKnock = new GEEyeKnock(uri, myEyeAcc);
        }
    }

    @Override
    public void answer(int callid, int acceptCode) {
        regThread();
        GECall call = GECall.lookup(callid);
        if (call != null) {
            try {
                CallInfo info = call.getInfo();
                // Only calls where this side is the UAS are answered; for outgoing calls the
                // request is silently ignored.
                if (info.getRole() == pjsip_role_e.PJSIP_ROLE_UAS) {
                    // 200 OK: stop the local ring tone before accepting
                    if (acceptCode == 200) {
                        GEEngine.getInstance().stopRingTone();
                    }
                    CallOpParam prm = new CallOpParam();
                    // acceptCode maps straight to the SIP status enum, e.g. 180 keeps ringing and
                    // 200 accepts; exceptions from getInfo, the mapping or answer are printed and
                    // swallowed.
                    prm.setStatusCode(pjsip_status_code.swigToEnum(acceptCode));
                    call.answer(prm);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void resetKnock(GEEyeKnock knock) {
        // Clears only when the caller passes the knock still held, so an old knock cannot clear a
        // newer one.
        if (myKnock == knock) {
            myKnock = null;
        }
    }
    @Override
    public void hangupAll() {
        if (myKnock != null) {
            println("hangupAll:" + "ready to cleanup knock" + myKnock.toString());
            // Passes null because no single call triggered the cleanup; the knock is dropped
            // before super.hangupAll runs.
            myKnock.doCleanup(null);
            myKnock = null;
        }
        println("GEGateEngine::hangupAll");
        super.hangupAll();
    }
    @Override
    public void hangup(int id) {
        GECall call = GEGateCall.lookup(id);
        if (call != null) {
            // Incoming calls of this engine's account are GEEyeCalls, which carry no knock.
            GEGateKnock knock = (call instanceof GEGateCall) ? ((GEGateCall) call).getKnock() : null;
            if (knock != null) {
                println("hangup:" + "ready to cleanup knock" + knock.toString());
                knock.doCleanup((GEGateCall) call);
            }
            try {
                if (call.isActive()) {
                    println("GEGateEngine::hangup " + call.getId());
                    call.hangup(null);
                }
            } catch (Exception e) {
            }
        } else {
            // An id with no matching call falls back to hanging up everything, including the
            // knock.
            hangupAll();
        }

    }

    /**
     * Auto-answer on and auto-ring off are forced before the base class takes the profile,
     * overriding the caller's values; unlike allocAccount, this leaves the delay unchanged.
     */
    public void setProfile(GEGateProfile profile, boolean bForceScratch) {
        profile.setAutoAnswer(true);
        profile.setAutoRing(false);
        super.setProfile(profile, bForceScratch);
    }

}
