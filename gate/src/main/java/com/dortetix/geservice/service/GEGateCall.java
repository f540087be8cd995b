/*
 * Gate call that holds per-call flags and an optional GEGateKnock, to which it forwards most SIP
 * callbacks. A call state change first updates the outgoing map and notifies the gate observer,
 * then the knock. Media, Dortetix info and DTMF events go only to the knock, so a call without one
 * ignores them. Unlock results reach the far end as an INFO with a Dortetix-typed body, sent per
 * call or through setUnlockStatusToAll over the shared call map.
 */
package com.dortetix.geservice.service;

import com.dortetix.geservice.api.utils.GEContentType;
import com.dortetix.geservice.api.utils.SipUri;
import com.dortetix.gesua2.Account;
import com.dortetix.gesua2.CallInfo;
import com.dortetix.gesua2.CallSendRequestParam;
import com.dortetix.gesua2.OnCallMediaEventParam;
import com.dortetix.gesua2.OnCallMediaStateParam;
import com.dortetix.gesua2.OnCallStateParam;
import com.dortetix.gesua2.OnDtmfDigitParam;
import com.dortetix.gesua2.OnDortetixInfoParam;
import com.dortetix.gesua2.OnInstantMessageParam;
import com.dortetix.gesua2.SipTxOption;

import java.util.Set;

class GEGateCall extends GECall {
    /**
     * Set by GEGateAccount when a call arrives while the account holds a knock.
     */
    private boolean isIncomingWhenCalling = false;
    /**
     * Target of the forwarded call, media, info and DTMF events; while it is null, those events
     * are dropped.
     */
    private GEGateKnock myKnock = null;
    private boolean monitorMode = false;
    private boolean mDortetixRes = false;
    private boolean toCenter = false;
    private boolean confirmed = false;

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    /**
     * Wraps an existing incoming call by id, while the account-only constructor builds an outgoing
     * call that is dialled later through makeCall.
     */
    public GEGateCall(GEAccount acc, int callId) {
        super(acc, callId);
    }

    public GEGateCall(Account acc) {
        super(acc);
    }

    public boolean isIncomingWhenCalling() {
        return isIncomingWhenCalling;
    }

    public void setIncomingWhenCalling(boolean incomingWhenCalling) {
        isIncomingWhenCalling = incomingWhenCalling;
    }

    public boolean isMonitorMode() {
        return monitorMode;
    }

    void setMonitorMode(boolean monitorMode) {
        this.monitorMode = monitorMode;
    }

    public boolean isDortetixRes() {
        return mDortetixRes;
    }

    public void setDortetixRes(boolean dortetixRes) {
        mDortetixRes = dortetixRes;
    }

    public boolean isToCenter() {
        return toCenter;
    }

    void setToCenter(boolean toCenter) {
        this.toCenter = toCenter;
    }

    public GEGateKnock getKnock() {
        return myKnock;
    }

    public void setKnock(GEGateKnock myKnock) {
        this.myKnock = myKnock;
    }

    public void setNumber(String num) {
        number = num;
    }

    /**
     * After this, the knock-bound callbacks are ignored and the call's timers are released through
     * releaseAllTimer.
     */
    public void resetKnock() {
        myKnock = null;
        releaseAllTimer();
    }

    /**
     * The key is the SIP Call-ID string from the call info; it stays null when getInfo throws or
     * returns null.
     */
    public String getEncyptionKey() {
        String key = null;
        try {
            CallInfo info = getInfo();
            if (info != null) {
                key = info.getCallIdString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }

    /**
     * Only adds a log line, then leaves the handling to GECall.onTimer.
     */
    @Override
    public void onTimer(OnGETimerParam prm) {

        GEEngine.println("GateCall onTimer for" + getId() + " type:" + prm.getType());
        super.onTimer(prm);
    }

    @Override
    public void onCallState(OnCallStateParam prm) {
        // If the call info cannot be read, the whole callback is abandoned, and neither the
        // observer nor the knock hears of the state change.
        try {
            CallInfo info = getInfo();
            updateOutgoingMap(info);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        GEGateEngine.getInstance().getGateObserver().notifyCallState(this);

        if (myKnock != null) {
            myKnock.onCallState(this, prm);
        }
    }

    @Override
    public void onCallMediaState(OnCallMediaStateParam prm) {
        if (myKnock != null) {
            myKnock.onCallMediaState(this, prm);
        }
    }

    @Override
    public void onCallMediaEvent(OnCallMediaEventParam prm) {
        if (myKnock != null) {
            myKnock.onCallMediaEvent(this, prm);
        }
    }

    @Override
    public void onInstantMessage(OnInstantMessageParam prm) {
        // Only Dortetix messages are decrypted, using the peer's phone number taken from its From
        // URI; other types are ignored.
        if (prm.getContentType().equalsIgnoreCase(GEContentType.CONTENT_TYPE_DORTETIX)) {
            String peerUri = prm.getFromUri();
            String peerPhoneNumber = SipUri.getPhoneNumber(SipUri.parseSipContact(peerUri));
            String msgBody = prm.getMsgBody();
            msgBody = GEContentType.fastDecryptBody(peerPhoneNumber, msgBody);
            // A null result from fastDecryptBody is not logged; decrypted text is only logged and
            // not passed on.
            if (msgBody != null) {
                GEEngine.println("Message: " + msgBody);
            }
        }
    }

    @Override
    public void onDortetixInfo(OnDortetixInfoParam info) {
        GEEngine.println("onDortetixInfo:" + info.getInfo());
        if (myKnock != null) {
            myKnock.onDortetixInfo(this, info);
        }
    }

    @Override
    public void onDtmfDigit(OnDtmfDigitParam input) {
        GEEngine.println("GEGateCall onDtmfDigit:" + input.getDigit() + " myKnock=" + myKnock);
        if (myKnock != null) {
            myKnock.onDtmfDigit(this, input);
        }
    }

    /**
     * Sends an in-dialog INFO whose body is unlock-success or unlock-failed. A send failure is
     * printed, yet the closing log line still reports the INFO as sent.
     */
    public void sendUnlockStatus(boolean unlock) {
        CallSendRequestParam param = new CallSendRequestParam();
        SipTxOption txOption = param.getTxOption();
        txOption.setContentType(GEContentType.CONTENT_TYPE_DORTETIX);
        String body = "unlock-success";
        if (!unlock) {
            body = "unlock-failed";
        }
        txOption.setMsgBody(body);
        param.setMethod("INFO");
        try {
            sendRequest(param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        GEEngine.println("send INFO :" + body);
    }
    /**
     * Reads maps under its lock, like lookup, walking a copy of its keys. Only active calls are
     * told; a call with a knock is told through the knock, otherwise an INFO is sent directly.
     */
    public static void setUnlockStatusToAll(boolean unlock) {
        synchronized (maps) {
            Set set = maps.keySet();
            for (Object key : set.toArray()) {
                GEGateCall call = (GEGateCall)GEGateCall.maps.get(key);
                if (call != null && call.isActive()) {
                    GEGateKnock knock = call.getKnock();
                    if (knock != null) {
                        knock.setUnlockStatus(unlock);
                    } else {
                        GEEngine.println("sendUnlockStatus " + unlock + " to call" + call.getId());
                        call.sendUnlockStatus(unlock);
                    }
                }
            }
        }

    }
}
