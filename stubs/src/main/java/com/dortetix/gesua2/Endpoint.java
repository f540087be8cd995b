/*
 * Stand-in for the native SIP stack's SWIG binding: the endpoint (library life cycle, threads,
 * logging, transports, codecs, devices). The library is one per process, as the native one is.
 */
package com.dortetix.gesua2;

import java.util.ArrayList;
import java.util.Map;

public class Endpoint {
    private final AudDevManager audDevManager = new AudDevManager();
    private final VidDevManager vidDevManager = new VidDevManager();

    /**
     * Replaces any earlier endpoint, where the native constructor throws.
     */
    public Endpoint() {
        synchronized (Sua.LOCK) {
            Sua.ep = this;
        }
    }

    public void libCreate() throws Exception {
        synchronized (Sua.LOCK) {
            if (Sua.state == Sua.NULL) {
                Sua.state = Sua.CREATED;
            }
        }
    }

    public void libInit(EpConfig prmEpConfig) throws Exception {
        synchronized (Sua.LOCK) {
            Sua.check(Sua.CREATED);
            Sua.init(prmEpConfig);
        }
    }

    public void libStart() throws Exception {
        synchronized (Sua.LOCK) {
            Sua.check(Sua.INITED);
            Sua.state = Sua.STARTED;
        }
    }

    /** Ends every call and account without callbacks; callbacks still queued are dropped. */
    public void libDestroy() throws Exception {
        synchronized (Sua.LOCK) {
            Sua.destroy();
        }
    }

    public void delete() {
        synchronized (Sua.LOCK) {
            if (Sua.ep == this) {
                Sua.ep = null;
            }
        }
    }

    public boolean libIsThreadRegistered() {
        return Sua.isRegistered();
    }

    public void libRegisterThread(String name) throws Exception {
        Sua.register();
    }

    /**
     * Fixed text, not the native library's version.
     */
    public Version libVersion() {
        return new Version("gesua2 stand-in");
    }

    public void utilLogWrite(int prmLevel, String prmSender, String prmMsg) {
        synchronized (Sua.LOCK) {
            Sua.log(prmLevel, prmSender, prmMsg);
        }
    }

    /**
     * Opens no socket and ignores type and settings, unlike the native call.
     */
    public int transportCreate(pjsip_transport_type_e type, TransportConfig cfg) throws Exception {
        synchronized (Sua.LOCK) {
            Sua.check(Sua.INITED);
            return Sua.nextTransportId++;
        }
    }

    public CodecInfoVector codecEnum() throws Exception {
        synchronized (Sua.LOCK) {
            Sua.check(Sua.INITED);
            CodecInfoVector v = new CodecInfoVector();
            for (Map.Entry<String, Short> e : Sua.codecs.entrySet()) {
                v.add(new CodecInfo(e.getKey(), e.getValue()));
            }
            return v;
        }
    }

    /** Sets the priority of every codec whose id starts with codecId (0 disables it). */
    public void codecSetPriority(String codecId, short priority) throws Exception {
        synchronized (Sua.LOCK) {
            boolean found = false;
            for (Map.Entry<String, Short> e : Sua.codecs.entrySet()) {
                if (e.getKey().startsWith(codecId)) {
                    e.setValue(priority);
                    found = true;
                }
            }
            if (!found) {
                throw new Exception("gesua2: no codec " + codecId);
            }
        }
    }

    public void hangupAllCalls() {
        synchronized (Sua.LOCK) {
            for (CallRec rec : new ArrayList<>(Sua.calls.values())) {
                if (rec.live()) {
                    rec.end(rec.defaultHangupCode());
                }
            }
        }
    }

    public AudDevManager audDevManager() {
        return audDevManager;
    }

    public VidDevManager vidDevManager() {
        return vidDevManager;
    }

    public void onTransportState(OnTransportStateParam prm) {
    }
}
