package com.dortetix.gate;

import com.dortetix.geservice.service.GEGateService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The SIP service as the gate's other parts see it (GateApplication.remoteService): records the calls. */
public class RecordingGateService extends GEGateService {

    /**
     * Calls may be added by the app's reader threads while the test reads the list.
     */
    public final List<String> calls = new CopyOnWriteArrayList<>();

    @Override
    public void setUnlockStatus(boolean succ) {
        calls.add("unlock " + succ);
    }

    @Override
    public int hangup(int callId) {
        calls.add("hangup " + callId);
        // Every hangup reports 0.
        return 0;
    }

    @Override
    public void makeCall(String number, int accountId) {
        calls.add("call " + number);
    }
}
