/*
 * Stand-in for the native SIP stack's SWIG binding: a call (a director class; the application
 * overrides the on* callbacks). new Call(acc) is an outgoing call until makeCall; new Call(acc, id)
 * takes the incoming call that Account.onIncomingCall announced with that id.
 */
package com.dortetix.gesua2;

public class Call {
    private final Account acc;
    volatile CallRec rec;

    public Call(Account acc) {
        this(acc, pjsua2.INVALID_ID);
    }

    public Call(Account acc, int callId) {
        this.acc = acc;
        synchronized (Sua.LOCK) {
            rec = Sua.calls.get(callId);
            if (rec != null) {
                rec.call = this;
            }
        }
    }

    private CallRec rec() throws Exception {
        if (rec == null) {
            throw new Exception("gesua2: no such call");
        }
        return rec;
    }

    public int getId() {
        CallRec r = rec;
        return r == null ? pjsua2.INVALID_ID : r.id;
    }

    public boolean isActive() {
        synchronized (Sua.LOCK) {
            return rec != null && rec.live();
        }
    }

    public CallInfo getInfo() throws Exception {
        synchronized (Sua.LOCK) {
            return new CallInfo(rec());
        }
    }

    /** The audio stream at that index (null for any other index). */
    public Media getMedia(long medIdx) {
        synchronized (Sua.LOCK) {
            if (rec == null || medIdx != 0 || rec.audioPort == pjsua2.INVALID_ID) {
                return null;
            }
            return new AudioMedia(rec.audioPort);
        }
    }

    public void makeCall(String dstUri, CallOpParam prm) throws Exception {
        synchronized (Sua.LOCK) {
            Sua.check(Sua.STARTED);
            acc.checkCreated();
            if (rec != null) {
                throw new Exception("gesua2: call already made");
            }
            CallRec.makeCall(acc, this, dstUri, prm);
        }
    }

    public void answer(CallOpParam prm) throws Exception {
        synchronized (Sua.LOCK) {
            rec().answer(prm);
        }
    }

    public void hangup(CallOpParam prm) throws Exception {
        synchronized (Sua.LOCK) {
            rec().hangup(prm.getStatusCode());
        }
    }

    public void update(CallOpParam prm) throws Exception {
        synchronized (Sua.LOCK) {
            rec().update(prm);
        }
    }

    public void sendRequest(CallSendRequestParam prm) throws Exception {
        synchronized (Sua.LOCK) {
            rec().sendRequest(prm);
        }
    }

    /** Index of the first video stream that is up, or -1. */
    public int vidGetStreamIdx() {
        synchronized (Sua.LOCK) {
            return rec == null || !rec.videoActive ? -1 : 1;
        }
    }

    /** Works on a video stream (-1: the first); CHANGE_CAP_DEV moves it to the given capture device. */
    public void vidSetStream(pjsua_call_vid_strm_op op, CallVidSetStreamParam param) throws Exception {
        synchronized (Sua.LOCK) {
            CallRec r = rec();
            int idx = param.getMedIdx() < 0 ? vidGetStreamIdx() : param.getMedIdx();
            if (idx < 0 || idx >= r.media.size() || r.media.get(idx).getType() != pjmedia_type.PJMEDIA_TYPE_VIDEO) {
                throw new Exception("gesua2: call " + r.id + " has no video stream " + idx);
            }
            if (op == pjsua_call_vid_strm_op.PJSUA_CALL_VID_STRM_CHANGE_CAP_DEV) {
                r.capDev = param.getCapDev();
                r.buildMedia();
            }
        }
    }

    /**
     * Only unhooks this object from its call, and the call goes on. The binding's delete, unlike
     * this, also hangs up a call that is still active.
     */
    public void delete() {
        synchronized (Sua.LOCK) {
            if (rec != null && rec.call == this) {
                rec.call = null;
            }
        }
    }

    @Override
    protected void finalize() {
        delete();
    }

    public void onCallState(OnCallStateParam prm) {
    }

    public void onCallMediaState(OnCallMediaStateParam prm) {
    }

    public void onCallMediaEvent(OnCallMediaEventParam prm) {
    }

    public void onDtmfDigit(OnDtmfDigitParam prm) {
    }

    public void onDortetixInfo(OnDortetixInfoParam prm) {
    }

    public void onInstantMessage(OnInstantMessageParam prm) {
    }
}
