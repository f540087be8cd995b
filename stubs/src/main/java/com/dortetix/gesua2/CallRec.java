/*
 * Stand-in for the native SIP stack behind the SWIG binding: one side of a call and its moves.
 * Both sides of a loopback call live in this process and are linked as peers. Every method runs
 * under Sua.LOCK; callbacks are queued to the worker.
 */
package com.dortetix.gesua2;

import java.util.UUID;
import java.util.function.Consumer;

final class CallRec {
    final int id;
    final Account acc;
    final pjsip_role_e role;
    /** The binding object that gets the callbacks; an incoming call gets it from new Call(acc, id). */
    volatile Call call;
    CallRec peer;
    /** The state the stack has reached; answer/hangup/INFO check it. */
    pjsip_inv_state state = pjsip_inv_state.PJSIP_INV_STATE_NULL;
    pjsip_status_code lastStatus;
    /**
     * The state getInfo shows: it moves on the worker right before the onCallState that reports
     * it, so each onCallState sees its own state, in order.
     */
    pjsip_inv_state shownState = pjsip_inv_state.PJSIP_INV_STATE_NULL;
    pjsip_status_code shownStatus;
    String remoteUri;
    String callIdString;
    /** The INVITE as the callee receives it. */
    String request;
    /** Video streams this side asks for; the video stream is up when both sides ask. */
    long vidCount;
    long remVideoCount;
    boolean videoLine;
    boolean videoActive;
    int audioPort = pjsua2.INVALID_ID;
    int windowId = pjsua2.INVALID_ID;
    int capDev;
    final CallMediaInfoVector media = new CallMediaInfoVector();

    CallRec(Account acc, Call call, pjsip_role_e role) {
        this.id = Sua.nextCallId++;
        this.acc = acc;
        this.call = call;
        this.role = role;
        this.capDev = acc.capDev;
        Sua.calls.put(id, this);
    }

    boolean live() {
        return state != pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
    }

    /** CallSetting with both counts 0 is "not given": the current count stays. */
    static long videoCount(CallSetting opt, long current) {
        if (opt == null || (opt.getAudioCount() == 0 && opt.getVideoCount() == 0)) {
            return current;
        }
        return opt.getVideoCount();
    }

    static void makeCall(Account acc, Call call, String dstUri, CallOpParam prm) throws Exception {
        CallRec uac = new CallRec(acc, call, pjsip_role_e.PJSIP_ROLE_UAC);
        call.rec = uac;
        uac.remoteUri = dstUri;
        uac.vidCount = videoCount(prm.getOpt(), 1);
        uac.callIdString = UUID.randomUUID().toString();
        uac.request = Sua.request("INVITE", dstUri, acc.idUri, uac.callIdString, prm.getTxOption());
        uac.setState(pjsip_inv_state.PJSIP_INV_STATE_CALLING, null);
        uac.shownState = uac.state;
        Sua.post(() -> uac.deliver(dstUri));
    }

    /** On the worker: the INVITE reaches the account filed under the URI's user part, or 404. */
    private void deliver(String dstUri) {
        Account target;
        OnIncomingCallParam prm = new OnIncomingCallParam();
        synchronized (Sua.LOCK) {
            if (!live()) {
                return;
            }
            target = Sua.findByUser(Sua.userOf(dstUri));
            if (target == null) {
                end(pjsip_status_code.PJSIP_SC_NOT_FOUND);
                return;
            }
            CallRec uas = new CallRec(target, null, pjsip_role_e.PJSIP_ROLE_UAS);
            uas.peer = this;
            peer = uas;
            uas.remoteUri = acc.idUri;
            uas.callIdString = callIdString;
            uas.vidCount = vidCount;
            uas.remVideoCount = vidCount > 0 ? 1 : 0;
            uas.state = pjsip_inv_state.PJSIP_INV_STATE_INCOMING;
            uas.shownState = uas.state;
            Sua.log(4, "call", "Incoming call " + uas.id + " from " + acc.idUri + " to account " + target.getId());
            prm.setCallId(uas.id);
            SipRxData rdata = new SipRxData();
            rdata.setWholeMsg(request);
            prm.setRdata(rdata);
        }
        target.onIncomingCall(prm);
    }

    void answer(CallOpParam prm) throws Exception {
        if (role != pjsip_role_e.PJSIP_ROLE_UAS || (state != pjsip_inv_state.PJSIP_INV_STATE_INCOMING
                && state != pjsip_inv_state.PJSIP_INV_STATE_EARLY)) {
            throw new Exception("gesua2: call " + id + " can't be answered in state " + state);
        }
        pjsip_status_code code = prm.getStatusCode() == null ? pjsip_status_code.PJSIP_SC_OK : prm.getStatusCode();
        vidCount = videoCount(prm.getOpt(), vidCount);
        int sc = code.swigValue();
        if (sc >= 300) {
            end(code);
        } else if (sc >= 200) {
            // Both sides jump straight to CONFIRMED. The stack first passes through CONNECTING,
            // which this stub never reports to onCallState.
            peer.setState(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, code);
            setState(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, code);
            negotiate(peer, this);
        } else if (sc > 100) {
            setState(pjsip_inv_state.PJSIP_INV_STATE_EARLY, code);
            peer.setState(pjsip_inv_state.PJSIP_INV_STATE_EARLY, code);
        }
    }

    /** A new offer from this side (re-INVITE): the media of both sides is set up again. */
    void update(CallOpParam prm) throws Exception {
        if (state != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
            throw new Exception("gesua2: call " + id + " can't be updated in state " + state);
        }
        vidCount = videoCount(prm.getOpt(), vidCount);
        negotiate(this, peer);
    }

    /** Both sides get audio, a video stream when either asks (up when both ask), then onCallMediaState. */
    private static void negotiate(CallRec first, CallRec second) throws Exception {
        boolean line = first.vidCount > 0 || second.vidCount > 0;
        boolean active = first.vidCount > 0 && second.vidCount > 0;
        for (CallRec rec : new CallRec[] {first, second}) {
            CallRec other = rec == first ? second : first;
            rec.videoLine = line;
            rec.videoActive = active;
            rec.remVideoCount = other.vidCount > 0 ? 1 : 0;
            if (rec.audioPort == pjsua2.INVALID_ID) {
                rec.audioPort = Sua.addPort();
            }
            if (active && rec.windowId == pjsua2.INVALID_ID) {
                rec.windowId = Sua.nextWindowId++;
            }
            rec.buildMedia();
        }
        first.post(c -> c.onCallMediaState(new OnCallMediaStateParam()));
        second.post(c -> c.onCallMediaState(new OnCallMediaStateParam()));
    }

    void buildMedia() {
        media.clear();
        media.add(new CallMediaInfo(pjmedia_type.PJMEDIA_TYPE_AUDIO, pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE,
                pjsua2.INVALID_ID, pjsua2.INVALID_ID));
        if (videoLine) {
            media.add(new CallMediaInfo(pjmedia_type.PJMEDIA_TYPE_VIDEO, videoActive
                    ? pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE : pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE,
                    videoActive ? windowId : pjsua2.INVALID_ID, videoActive ? capDev : pjsua2.INVALID_ID));
        }
    }

    void hangup(pjsip_status_code code) throws Exception {
        if (!live()) {
            throw new Exception("gesua2: call " + id + " is already disconnected");
        }
        end(code != null ? code : defaultHangupCode());
    }

    /** 200 for a confirmed call; before that 603 (incoming declined) or 487 (outgoing cancelled). */
    pjsip_status_code defaultHangupCode() {
        if (state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
            return pjsip_status_code.PJSIP_SC_OK;
        }
        return role == pjsip_role_e.PJSIP_ROLE_UAS ? pjsip_status_code.PJSIP_SC_DECLINE
                : pjsip_status_code.PJSIP_SC_REQUEST_TERMINATED;
    }

    /** Ends this side and the peer; both keep the code as their last status. */
    void end(pjsip_status_code code) {
        setState(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, code);
        if (peer != null && peer.live()) {
            peer.setState(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, code);
        }
    }

    /** Only INFO is carried: its body reaches the peer's onDortetixInfo. */
    void sendRequest(CallSendRequestParam prm) throws Exception {
        if (!live() || peer == null || !peer.live()) {
            throw new Exception("gesua2: call " + id + " has no dialog");
        }
        if (!"INFO".equalsIgnoreCase(prm.getMethod())) {
            throw new Exception("gesua2: the stand-in carries INFO only, not " + prm.getMethod());
        }
        OnDortetixInfoParam info = new OnDortetixInfoParam();
        info.setInfo(prm.getTxOption().getMsgBody());
        peer.post(c -> c.onDortetixInfo(info));
    }

    void setState(pjsip_inv_state newState, pjsip_status_code code) {
        state = newState;
        if (code != null) {
            lastStatus = code;
        }
        if (newState == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
            Sua.calls.remove(id);
            Sua.removePort(audioPort);
            audioPort = pjsua2.INVALID_ID;
            media.clear();
        }
        Sua.log(4, "call", "Call " + id + " state changed to " + newState + (code == null ? "" : " (" + code.swigValue() + ")"));
        pjsip_status_code status = lastStatus;
        Sua.post(() -> {
            synchronized (Sua.LOCK) {
                shownState = newState;
                shownStatus = status;
            }
            Call c = call;
            if (c != null) {
                c.onCallState(new OnCallStateParam());
            }
        });
    }

    /** Queues a callback to this side's binding object (none yet: dropped). */
    private void post(Consumer<Call> callback) {
        Sua.post(() -> {
            Call c = call;
            if (c != null) {
                callback.accept(c);
            }
        });
    }
}
