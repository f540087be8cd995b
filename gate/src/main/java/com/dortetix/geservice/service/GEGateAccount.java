/*
 * Places outgoing knock and monitor calls and screens incoming ones. Outgoing calls are
 * GEGateCalls bound to a GEGateKnock and offered with one audio and one video stream. The
 * X-Dortetix-Dial header carries the knock's callee, plus the engine's tele caller when it has
 * one. An incoming call is either refused as busy or answered with 180 Ringing, given a fresh
 * knock and, if the profile says so, auto-answered by a timer on the gate endpoint. Account-level
 * instant messages go to the knock stored through setMyKnock.
 */
package com.dortetix.geservice.service;

import com.dortetix.gesua2.CallInfo;
import com.dortetix.gesua2.CallOpParam;
import com.dortetix.gesua2.CallSetting;
import com.dortetix.gesua2.OnIncomingCallParam;
import com.dortetix.gesua2.OnInstantMessageParam;
import com.dortetix.gesua2.SipHeader;
import com.dortetix.gesua2.pjsip_status_code;

class GEGateAccount extends GEAccount {


    /**
     * Stored through setMyKnock. It receives account-level instant messages, and while it is set,
     * new incoming calls are flagged as arriving while calling.
     */
    private GEGateKnock myKnock = null;

    GEGateAccount(GEAccountConfig config) {
        super(config);
    }
    /**
     * Places an outgoing call tied to the knock; the X-Dortetix-Dial header carries the knock's
     * callee.
     */
    public GEGateCall placeKnockCall(GEGateKnock knock, String dialNum) throws Exception {

        // Number and knock are attached before makeCall, so state callbacks that arrive during or
        // after dialling already find the knock.
        GEGateCall call = new GEGateCall(this);
        call.setNumber(dialNum);
        call.setKnock(knock);

        String uri = buildUri(dialNum);

        CallOpParam prm = new CallOpParam();
        prm.getOpt().setVideoCount(1);
        prm.getOpt().setAudioCount(1);
        SipHeader header = new SipHeader();
        header.setHName("X-Dortetix-Dial");
        header.setHValue(knock.getCallee());
        prm.getTxOption().getHeaders().add(header);

        String tele = GEGateEngine.getInstance().getTeleCaller();
        // The X-Dortetix-Telenum header is sent only when a non-empty tele caller is set.
        if (tele != null && tele.length()>0) {
            SipHeader header2 = new SipHeader();
            header2.setHName("X-Dortetix-Telenum");
            header2.setHValue(tele);
            prm.getTxOption().getHeaders().add(header2);
        }

        // A makeCall failure propagates through the throws clause, so no call is returned to the
        // knock.
        call.makeCall(uri, prm);


        GEEngine.println("placeKnockCall to " + uri  + "id=" + call.getId() + "tele_caller=" + tele);
        return call;
    }
    /**
     * Like placeKnockCall, but it flags the call as monitor mode and to-center before dialling.
     */
    public GEGateCall placeMonitorCall(GEGateKnock knock, String dialNum) throws Exception {

        GEGateCall call = new GEGateCall(this);
        call.setNumber(dialNum);
        call.setKnock(knock);
        call.setToCenter(true);
        call.setMonitorMode(true);


        String uri = buildUri(dialNum);

        CallOpParam prm = new CallOpParam();
        prm.getOpt().setVideoCount(1);
        prm.getOpt().setAudioCount(1);
        SipHeader header = new SipHeader();
        header.setHName("X-Dortetix-Dial");
        header.setHValue(knock.getCallee());
        prm.getTxOption().getHeaders().add(header);

        header.setHName("X-Dortetix-Number");
        header.setHValue(getLocalNumber());
        prm.getTxOption().getHeaders().add(header);

        header.setHName("X-Dortetix-Monitor");
        header.setHValue("1");
        prm.getTxOption().getHeaders().add(header);

        String tele = GEGateEngine.getInstance().getTeleCaller();
        if (tele != null && tele.length()>0) {
            SipHeader header2 = new SipHeader();
            header2.setHName("X-Dortetix-Telenum");
            header2.setHValue(tele);
            prm.getTxOption().getHeaders().add(header2);
        }

        call.makeCall(uri, prm);


        GEEngine.println("placeMonitorCall to " + uri  + "id=" + call.getId() + "tele_caller=" + tele);
        return call;
    }

    @Override
    public void onIncomingCall(OnIncomingCallParam param) {

        GEEngine.regThread();
        GEEngine.println("======== Incoming GEGateCall id=" + param.getCallId() + " total=" + GEGateCall.getCallCount() + " ========");
        // The call is wrapped before any decision because the busy path needs a call object to
        // send its 486.
        GEGateCall call = new GEGateCall(this, param.getCallId());

        // Mode 1 refuses every incoming call with 486 Busy Here and skips the observer
        // notification; any other value goes on to ringing.
        if (GEGateEngine.getInstance().getIsIncomingAnswerOrBusyType() == 1) {
            try {
                CallOpParam rdParam = new CallOpParam();
                rdParam.setStatusCode(pjsip_status_code.PJSIP_SC_BUSY_HERE);
                call.hangup(rdParam);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return;
        }
        GEGateEngine.getInstance().getGateObserver().notifyIncomingCall(call);

        try {
            CallInfo info = call.getInfo();
            GEEngine.println("getRemVideoCount= " + info.getRemVideoCount());
            call.setNumber(call.getRemoteNumber());

            // A stored account knock flags this call as incoming-while-calling; the rest of the
            // handling is the same either way.
            if (getMyKnock() != null) {
                call.setIncomingWhenCalling(true);
            }
            GEEngine.println("onIncomingCall: idle here");
            call.setKnock(new GEGateKnock(call, this));

            CallOpParam rdParam = new CallOpParam();
            CallSetting rdSet = new CallSetting();
            // Video is offered in the 180 only if the remote side offered some, e.g. 2 remote
            // video streams give 1 and 0 give 0.
            rdSet.setVideoCount(info.getRemVideoCount()>0?1:0);
            rdParam.setOpt(rdSet);
            rdParam.setStatusCode(pjsip_status_code.PJSIP_SC_RINGING);
            call.answer(rdParam);

            GEEngine.println("autoAnswer=" + cfg.getProfile().isAutoAnswer());
            if (cfg.getProfile().isAutoAnswer()) {
                int autoTime = cfg.getProfile().getAutoAnswerDelayMs();
                // A profile delay of 0 falls back to TIMEOUT_DEFAULT_AUTO_ANSWER; the returned
                // task is kept on the call through setTimerAutoAnswer.
                if (autoTime==0) {
                    autoTime = GETimeoutDef.TIMEOUT_DEFAULT_AUTO_ANSWER;
                }
                // auto-answer of the incoming call
                call.setTimerAutoAnswer(GEGateEngine.getGateEp().utilTimerScheduleGate(call, GETimeoutType.TIMEOUT_TYPE_AUTO_ANSWER, autoTime));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInstantMessage(OnInstantMessageParam prm) {
        GEEngine.println("InstantMessage: " + prm.getMsgBody() + " myknock=" + myKnock);
        // With no stored knock the message is only logged.
        if (myKnock != null) {
            myKnock.onInstantMessage(prm);
        }
    }

    public GEGateKnock getMyKnock() {
        return myKnock;
    }

    public void setMyKnock(GEGateKnock myKnock) {
        this.myKnock = myKnock;
    }
}
