/*
 * Wraps a pjsua2 call with gateway behaviour: a static id-to-call map of live calls, ring and
 * ringback handling, audio and video media wiring, and three per-call timers (auto answer,
 * repeated key frame sending, maximum duration) scheduled on GEEngine.ep. A call enters the map on
 * construction when it already has an id, or when it reaches CALLING, and leaves it on
 * DISCONNECTED. Media callbacks run connectMedia, which links audio to the sound devices, opens
 * the video preview, starts the key frame series and then arms the duration timer stored by
 * setMaxDuration. Timers come back through onTimer, keyed by GETimeoutType, and hangup cancels all
 * of them first.
 */
package com.dortetix.geservice.service;

import com.dortetix.geservice.api.utils.SipUri;
import com.dortetix.gesua2.Account;
import com.dortetix.gesua2.AudioMedia;
import com.dortetix.gesua2.AudioMediaPlayer;
import com.dortetix.gesua2.Call;
import com.dortetix.gesua2.CallInfo;
import com.dortetix.gesua2.CallMediaInfo;
import com.dortetix.gesua2.CallMediaInfoVector;
import com.dortetix.gesua2.CallOpParam;
import com.dortetix.gesua2.CallVidSetStreamParam;
import com.dortetix.gesua2.OnCallMediaEventParam;
import com.dortetix.gesua2.OnCallMediaStateParam;
import com.dortetix.gesua2.OnCallStateParam;
import com.dortetix.gesua2.OnDtmfDigitParam;
import com.dortetix.gesua2.VideoPreview;
import com.dortetix.gesua2.VideoWindow;
import com.dortetix.gesua2.pjmedia_dir;
import com.dortetix.gesua2.pjmedia_type;
import com.dortetix.gesua2.pjsip_inv_state;
import com.dortetix.gesua2.pjsip_role_e;
import com.dortetix.gesua2.pjsip_status_code;
import com.dortetix.gesua2.pjsua2;
import com.dortetix.gesua2.pjsua_call_media_status;
import com.dortetix.gesua2.pjsua_call_vid_strm_op;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

class GECall extends Call {
    /**
     * The map key is the call id. It is locked for reads, writes and hangupAll.
     */
    public static LinkedHashMap<Integer, GECall> maps = new LinkedHashMap<>();

    public static int CALL_WITH_USER = 0;
    public static int CALL_WITH_CENTER_MONITOR = 1;
    public static int CALL_WITH_CENTER_MANUAL = 2;

    protected String number;
    protected AudioMediaPlayer wavMedia = null;
    /**
     * Non-null means an auto answer is still pending; onTimer answers only in that case, and a 200
     * OK answer or releaseAllTimer clears it.
     */
    private GETimerTask timerAutoAnswer = null;
    /**
     * Holds the next scheduled key frame send; null means no series is running, which is what
     * doVidPreview checks before starting one.
     */
    private GETimerTask timerPFrame = null;
    /**
     * Replaced each time setMaxDuration schedules, after the previous task is cancelled, so only
     * one duration timer is tracked.
     */
    private GETimerTask timerMaxDuration;
    /**
     * Sends made in the current key frame series; reset to 0 when doVidPreview starts a series,
     * and it sets the retry interval in onTimerSendPFrame.
     */
    private int nPFrameSend;

    public GETimerTask getTimerAutoAnswer() {
        return timerAutoAnswer;
    }

    public void setTimerAutoAnswer(GETimerTask timerAutoAnswer) {
        this.timerAutoAnswer = timerAutoAnswer;
    }

    public AudioMediaPlayer getWavMedia() {
        return wavMedia;
    }

    public void setWavMedia(AudioMediaPlayer wavMedia) {
        this.wavMedia = wavMedia;
    }

    public String getNumber() {
        return number;
    }

    public VideoWindow vidWin = null;
    public VideoPreview vidPrev;
    /**
     * Length in milliseconds stored by setMaxDuration(dur, false); 0 means no limit, otherwise
     * connectMedia arms the timer from it.
     */
    private int maxDuration = 0;

    /**
     * Parses the remote URI from the call info into a phone number; returns null when getInfo or
     * the parsing throws.
     */
    public String getRemoteNumber() {
        String number = null;
        try {
            CallInfo ci = getInfo();
            number = SipUri.getPhoneNumber(SipUri.parseSipContact(ci.getRemoteUri()));
        } catch (Exception e) {

        }
        return number;
    }

    /**
     * Cancels and clears all three timers; hangup calls it first so no pending timer fires later
     * on the ended call.
     */
    public void releaseAllTimer() {
        if (timerAutoAnswer != null) {
            GEEngine.println("release timerAutoAnswer");
            GEEngine.ep.utilTimerCancel(timerAutoAnswer);
            timerAutoAnswer = null;
        }
        if (timerPFrame != null) {
            GEEngine.ep.utilTimerCancel(timerPFrame);
            timerPFrame = null;
        }
        if (timerMaxDuration != null) {
            GEEngine.ep.utilTimerCancel(timerMaxDuration);
            timerMaxDuration = null;
        }
    }

    /**
     * Only CALLING adds the call and only DISCONNECTED removes it; every other state leaves the
     * map unchanged. This is how a call built without an id gets mapped once its id exists.
     */
    public void updateOutgoingMap(CallInfo ci) {
        if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_CALLING) {
            mapToHashList();
        } else if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
            unmapFromHashList();
        }
    }

    public GECall(GEAccount acc, int call_id) {
        super(acc, call_id);
        mapToHashList();
    }

    /**
     * Maps the call only when it already has a valid id; otherwise updateOutgoingMap adds it when
     * the state reaches CALLING.
     */
    public GECall(Account acc) {
        super(acc);
        if (getId() >= 0) {
            mapToHashList();
        }
    }

    /**
     * Ring tone is played for the answering side (UAS role) and ringback for the calling side, in
     * the INCOMING, EARLY and CALLING states; DISCONNECTED removes the call from the map and stops
     * the ring tone. If getInfo throws, the method returns early and the observer is not told of
     * the state.
     */
    public void onCallState(OnCallStateParam prm) {
        GEEngine.regThread();
        CallInfo ci = null;
        try {
            ci = getInfo();
            if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                unmapFromHashList();
                if (GEEngine.getInstance().getProfile().isAutoRing()) {
                    GEEngine.getInstance().stopRingTone();
                }
            }
            else if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_INCOMING || ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_EARLY) {
                // For INCOMING and EARLY this leaves the map unchanged, since updateOutgoingMap
                // acts only on CALLING and DISCONNECTED.
                updateOutgoingMap(ci);
                if (ci.getRole() == pjsip_role_e.PJSIP_ROLE_UAS) {
                    if (GEEngine.getInstance().getProfile().isAutoRing()) {
                        GEEngine.getInstance().startRingTone();
                    }
                } else {
                    if (GEEngine.getInstance().getProfile().isAutoRingback()) {
                        startRingbackTone();
                    }
                }
            } else if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_CALLING) {
                updateOutgoingMap(ci);
                if (ci.getRole() == pjsip_role_e.PJSIP_ROLE_UAS) {
                    if (GEEngine.getInstance().getProfile().isAutoRing()) {
                        GEEngine.getInstance().startRingTone();
                    }
                } else {
                    if (GEEngine.getInstance().getProfile().isAutoRingback()) {
                        startRingbackTone();
                    }
                }
            }
        } catch (Exception e1) {
            return;
        }
        GEEngine.getInstance().observer.notifyCallState(this);
    }

    public void stopRingbackTone() {

    }

    public void startRingbackTone() {
        GEEngine.println("startRingbackTone");
    }

    /**
     * Builds the window and preview objects for the incoming video and applies the profile's
     * camera rotation. It starts the key frame series only when none is running, resetting the
     * send count, so repeated calls from connectMedia and from each key frame tick do not stack
     * timers.
     */
    private void doVidPreview(CallMediaInfo cmi) {
        vidWin = new VideoWindow(cmi.getVideoIncomingWindowId());
        vidPrev = new VideoPreview(cmi.getVideoCapDev());
        if (vidPrev != null) {

            GEEngine engine = GEEngine.getInstance();
            int rotation = engine.getProfile().getRotation();
            engine.setCameraRotation(rotation);
            GEEngine.println("set camera rotation to " + rotation);
        }
        if (vidPrev != null && timerPFrame == null) {
            nPFrameSend = 0;
            timerPFrame = GEEngine.ep.utilTimerSchedule(this, GETimeoutType.TIMEOUT_TYPE_SEND_PFRAME, GETimeoutDef.TIMEOUT_DEFAULT_SEND_PFRAME);
        }
    }

    /**
     * Lighter form of connectMedia, run on each key frame tick: it handles only active video with
     * a valid incoming window id and leaves audio and the duration timer alone. If getInfo throws,
     * it does nothing.
     */
    public void connectMediaEarly() {
        CallInfo ci = null;
        try {
            ci = getInfo();
        } catch (Exception e1) {
            return;
        }

        CallMediaInfoVector vecCmi = ci.getMedia();
        for (int i = 0; i < vecCmi.size(); i++) {

            CallMediaInfo cmi = vecCmi.get(i);
            if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_VIDEO && cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE) {

                boolean prevReady = cmi.getVideoIncomingWindowId() != pjsua2.INVALID_ID;
                if (prevReady) {
                    GEEngine.println("early:ready for video window and prev");
                    doVidPreview(cmi);
                }
            }
        }

    }

    /**
     * Runs on every media state change. Audio that is active or on remote hold is wired both ways,
     * capture device into the call and call into the playback device; a failure there is logged
     * and the loop goes on to the next media. Active video with a valid incoming window goes to
     * doVidPreview.
     */
    public void connectMedia() {
        CallInfo ci = null;
        try {
            ci = getInfo();
        } catch (Exception e1) {
            return;
        }
        CallMediaInfoVector cmiV = ci.getMedia();
        for (int i = 0; i < cmiV.size(); i++) {
            CallMediaInfo cmi = cmiV.get(i);
            GEEngine.println("cmi type " + cmi.getType() + "status" + cmi.getStatus());
            if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO && (cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE || cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_REMOTE_HOLD)) {
                AudioMedia aud_med = AudioMedia.typecastFromMedia(getMedia(i));
                GEEngine.println("ready for am " + aud_med.getPortId());
                try {
                    GEEngine.getInstance().ep.audDevManager().getCaptureDevMedia().startTransmit(aud_med);
                    aud_med.startTransmit(GEEngine.getInstance().ep.audDevManager().getPlaybackDevMedia());
                } catch (Exception e) {
                    GEEngine.println("failed to connect audio " + e.toString());
                }

            } else if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_VIDEO && cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE) {
                boolean prevReady = cmi.getVideoIncomingWindowId() != pjsua2.INVALID_ID;
                if (prevReady) {
                    GEEngine.println("connect:ready for video window and prev");
                    doVidPreview(cmi);
                }

            }
        }
        // Each call restarts the countdown: setMaxDuration cancels the pending timer and schedules
        // a new one of the full stored length, so a 60000 ms limit counts from the latest media
        // update.
        if (maxDuration > 0) {
            setMaxDuration(maxDuration, true);
        }
    }

    @Override
    public void onCallMediaState(OnCallMediaStateParam prm) {
        GEEngine.regThread();


        connectMedia();
        GEEngine.getInstance().observer.notifyCallMediaState(this);
    }

    @Override
    public void onCallMediaEvent(OnCallMediaEventParam prm) {
        GEEngine.regThread();
        super.onCallMediaEvent(prm);
    }

    /**
     * Only a 200 OK answer cancels the pending auto answer, so a provisional answer leaves it
     * armed. The audio count is forced to 1 on every answer, and the ring tone is stopped before
     * the answer is sent.
     */
    public void answer(CallOpParam prm) throws Exception {
        if (prm.getStatusCode() == pjsip_status_code.PJSIP_SC_OK && timerAutoAnswer != null) {
            GEEngine.ep.utilTimerCancel(timerAutoAnswer);
            timerAutoAnswer = null;
        }

        prm.getOpt().setAudioCount(1);
        if (GEEngine.getInstance().getProfile().isAutoRing()) {
            GEEngine.getInstance().stopRingTone();
        }
        super.answer(prm);
    }

    /**
     * Timers and the ring tone are always stopped, but a SIP hangup is sent only while the call is
     * active. With a null prm the status comes from the state: an INCOMING call is rejected with
     * Busy Here (486), and any other state uses 200 OK.
     */
    public void hangup(CallOpParam prm) throws Exception {
        releaseAllTimer();
        if (GEEngine.getInstance().getProfile().isAutoRing()) {
            GEEngine.getInstance().stopRingTone();
        }
        if (isActive()) {
            if (prm == null) {
                prm = new CallOpParam();
                if (getInfo().getState() == pjsip_inv_state.PJSIP_INV_STATE_INCOMING) {
                    prm.setStatusCode(pjsip_status_code.PJSIP_SC_BUSY_HERE);
                } else {
                    prm.setStatusCode(pjsip_status_code.PJSIP_SC_OK);
                }
            }
            GEEngine.println("hangup call id=" + getId() + prm.toString());
            super.hangup(prm);
        }
    }

    /**
     * Receives firings of the timers this call scheduled, keyed by the type given to
     * utilTimerSchedule; a type not listed below is ignored.
     */
    public void onTimer(OnGETimerParam prm) {
        GEEngine.println("GECall onTimer for" + getId() + " type:" + prm.getType());
        CallInfo ci = null;
        switch (prm.getType()) {
            // auto answer
            case GETimeoutType.TIMEOUT_TYPE_AUTO_ANSWER:
                // The video device refresh is skipped when GEGateCall.getCallCount reports more
                // than one call; the answer below runs either way.
                if (GEGateCall.getCallCount() > 1) {
                    GEEngine.println("autoanswer , myknock already have call");
                } else {
                    GEEngine.println("autoanswer , refreshDevs() start");
                    try {
                        GEEngine.ep.vidDevManager().refreshDevs();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    GEEngine.println("autoanswer , refreshDevs() end");
                }

                try {
                    ci = getInfo();
                    // A null timer here means the auto answer was already cancelled, for example
                    // by a manual 200 OK answer, so the call is not answered twice. Video is
                    // offered only if the remote side offered it: a remote video count of 2 gives
                    // 1, and 0 gives 0.
                    if (timerAutoAnswer != null) {
                        CallOpParam prmAnswer = new CallOpParam();
                        prmAnswer.setStatusCode(pjsip_status_code.PJSIP_SC_OK);
                        prmAnswer.getOpt().setVideoCount(ci.getRemVideoCount() > 0 ? 1 : 0);
                        prmAnswer.getOpt().setAudioCount(1);
                        answer(prmAnswer);
                        GEEngine.println("auto answer callid " + getId() + " video:" + ci.getRemVideoCount());
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                // Cleared even when answer threw, so the timer counts as spent.
                timerAutoAnswer = null;
                break;
            // send key frame
            case GETimeoutType.TIMEOUT_TYPE_SEND_PFRAME:
                onTimerSendPFrame();
                break;
            // maximum call duration reached
            case GETimeoutType.TIMEOUT_TYPE_MAX_DURATION:
                // Cleared before hangup, so releaseAllTimer inside hangup does not try to cancel
                // the task that is running now.
                timerMaxDuration = null;
                try {
                    hangup(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * With schedule false only the length is stored, for connectMedia to arm later; with schedule
     * true the timer starts now and replaces any pending one. dur is in milliseconds, since
     * GEEndpoint passes it to java.util.Timer.
     */
    public void setMaxDuration(int dur, boolean schedule) {
        if (schedule) {
            if (timerMaxDuration != null) {
                GEEngine.ep.utilTimerCancel(timerMaxDuration);
            }
            GEEngine.println("setMaxDuration of " + getId() + " as" + dur);
            timerMaxDuration = GEEngine.ep.utilTimerSchedule(this, GETimeoutType.TIMEOUT_TYPE_MAX_DURATION, dur);
        } else {
            maxDuration = dur;
        }
    }

    /**
     * Returns null when no call is mapped under the id.
     */
    public static GECall lookup(int call_id) {
        synchronized (maps) {
            GEEngine.println("GEGateCall::lookup for " + call_id + " total:" + maps.size());
            return maps.get(call_id);
        }
    }

    public static int getCallCount() {
        synchronized (maps) {
            return maps.size();
        }
    }

    /**
     * A call that throws on hangup is skipped, so the remaining calls are still hung up. The calls
     * are walked on a copy, since a call that disconnects within hangup leaves maps.
     */
    public static void hangupAll() {
        synchronized (maps) {
            Iterator<GECall> itCall = new ArrayList<GECall>(GECall.maps.values()).iterator();
            while (itCall.hasNext()) {
                GECall call = itCall.next();
                try {
                    call.hangup(null);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Asks the call's video stream for a key frame, but only in the CONFIRMED state; in earlier
     * states, or if any step throws, it does nothing.
     */
    public void sendPFrame() {
        try {
            CallInfo ci = getInfo();
            if (ci.getState() != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
                return;
            }
            CallVidSetStreamParam cvss = new CallVidSetStreamParam();
            int med_idx = vidGetStreamIdx();
            cvss.setCapDev(-1);
            cvss.setMedIdx(med_idx);
            cvss.setDir(pjmedia_dir.PJMEDIA_DIR_ENCODING_DECODING);
            vidSetStream(pjsua_call_vid_strm_op.PJSUA_CALL_VID_STRM_SEND_KEYFRAME, cvss);
            GEEngine.println("sendPFrame " + nPFrameSend);
        } catch (Exception e) {

        }
    }

    /**
     * Switches the video capture device and then requests a key frame, so the far end gets a full
     * frame from the new device. It does nothing unless the call is CONFIRMED, and errors are
     * printed, not thrown.
     */
    public void switchCameraCapDev(int capDev) {
        GEEngine.println("GECall::switchCameraDiv " + capDev);
        try {
            CallInfo ci = getInfo();
            if (ci.getState() != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
                return;
            }
            CallVidSetStreamParam cvss = new CallVidSetStreamParam();
            int med_idx = vidGetStreamIdx();
            cvss.setCapDev(capDev);
            cvss.setMedIdx(med_idx);
            cvss.setDir(pjmedia_dir.PJMEDIA_DIR_ENCODING_DECODING);
            vidSetStream(pjsua_call_vid_strm_op.PJSUA_CALL_VID_STRM_CHANGE_CAP_DEV, cvss);



            CallVidSetStreamParam cvss2 = new CallVidSetStreamParam();
            int med_idx2 = vidGetStreamIdx();
            cvss2.setCapDev(capDev);
            cvss2.setMedIdx(med_idx2);
            cvss2.setDir(pjmedia_dir.PJMEDIA_DIR_ENCODING_DECODING);
            vidSetStream(pjsua_call_vid_strm_op.PJSUA_CALL_VID_STRM_SEND_KEYFRAME, cvss2);
            GEEngine.println("sendPFrame " + nPFrameSend);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One tick of the key frame series; a null timerPFrame means the series was cancelled, so the
     * tick does nothing. After the n-th send the next tick is scheduled Math.min(n, 5) * 200 ms
     * later: 200, 400, 600, 800, then 1000 ms for sends 5 to 8. The ninth send ends the series, as
     * does the call becoming inactive. While timerPFrame is still set, connectMediaEarly cannot
     * start a second series.
     */
    public void onTimerSendPFrame() {
        int interval = 200;
        if (timerPFrame != null) {
            nPFrameSend++;
            connectMediaEarly();
            sendPFrame();
            // resend with a growing interval, capped at 1s, up to 8 times
            if (nPFrameSend <= 8 && isActive()) {
                interval = Math.min(nPFrameSend, 5) * 200;
                timerPFrame = GEEngine.ep.utilTimerSchedule(this, GETimeoutType.TIMEOUT_TYPE_SEND_PFRAME, interval);
            } else {
                timerPFrame = null;
            }
        }

    }

    @Override
    public void onDtmfDigit(OnDtmfDigitParam prm) {
        GEEngine.println("GECall onDtmfDigit:" + prm.getDigit());
        super.onDtmfDigit(prm);
    }

    /**
     * Writes lock maps, like lookup, getCallCount and hangupAll.
     */
    public void mapToHashList() {
        synchronized (maps) {
            // put replaces any call already stored under the same id.
            maps.put(getId(), this);
        }
    }

    /**
     * Removes the entry only when it still points to this object, so a newer call mapped under the
     * same id stays in the map.
     */
    public void unmapFromHashList() {
        Integer key = getId();
        GEEngine.println("free call key=" + key);
        synchronized (maps) {
            GECall call = maps.get(key);
            if (call == this) {
                maps.remove(getId());
            }
        }

    }

    /**
     * Runs on the JVM finalizer thread and, like the callbacks here, calls regThread before
     * touching the engine; it then cancels the auto answer and key frame timers if they are still
     * pending.
     */
    @Override
    protected void finalize() {
        GEEngine.regThread();
        if (timerAutoAnswer != null) {
            GEEngine.ep.utilTimerCancel(timerAutoAnswer);
            timerAutoAnswer = null;
        }
        if (timerPFrame != null) {
            GEEngine.ep.utilTimerCancel(timerPFrame);
            timerPFrame = null;
        }

        super.finalize();
    }

}
