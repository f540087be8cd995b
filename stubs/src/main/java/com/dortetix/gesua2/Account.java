/*
 * Stand-in for the native SIP stack's SWIG binding: an account (a director class; the application
 * overrides the on* callbacks). create files it under the user part of its id URI, so calls to
 * sip:USER@... from this process reach it. The registrar is loopback: every REGISTER gets 200.
 */
package com.dortetix.gesua2;

public class Account {
    private int id = pjsua2.INVALID_ID;
    /** Taken from the AccountConfig at create/modify, as the stack keeps its own copy. */
    String idUri = "";
    private String registrarUri = "";
    private long timeoutSec;
    int capDev;
    private boolean regActive;
    private pjsip_status_code regStatus;

    public void create(AccountConfig cfg, boolean makeDefault) throws Exception {
        synchronized (Sua.LOCK) {
            Sua.check(Sua.INITED);
            if (id != pjsua2.INVALID_ID) {
                throw new Exception("gesua2: account already created");
            }
            take(cfg);
            id = Sua.nextAccId++;
            Sua.accounts.put(id, this);
            Sua.log(4, "acc", "Account " + id + " added: " + idUri);
            if (!registrarUri.isEmpty() && cfg.getRegConfig().getRegisterOnAdd()) {
                register(true);
            }
        }
    }

    public void modify(AccountConfig cfg) throws Exception {
        synchronized (Sua.LOCK) {
            checkCreated();
            take(cfg);
        }
    }

    private void take(AccountConfig cfg) {
        idUri = cfg.getIdUri();
        registrarUri = cfg.getRegConfig().getRegistrarUri();
        timeoutSec = cfg.getRegConfig().getTimeoutSec();
        capDev = cfg.getVideoConfig().getDefaultCaptureDevice();
    }

    /** renew true registers (active), false unregisters (inactive); each ends in onRegState 200. */
    public void setRegistration(boolean renew) throws Exception {
        synchronized (Sua.LOCK) {
            checkCreated();
            if (registrarUri.isEmpty()) {
                throw new Exception("gesua2: account " + id + " has no registrar");
            }
            register(renew);
        }
    }

    private void register(boolean renew) {
        regActive = renew;
        regStatus = pjsip_status_code.PJSIP_SC_OK;
        OnRegStateParam prm = new OnRegStateParam();
        prm.setCode(regStatus);
        prm.setReason(Sua.reason(regStatus));
        prm.setExpiration(renew ? (int) timeoutSec : 0);
        Endpoint ep = Sua.ep;
        if (renew && Sua.connected.add(registrarUri) && ep != null) {
            OnTransportStateParam tp = new OnTransportStateParam();
            tp.setState(pjsip_transport_state.PJSIP_TP_STATE_CONNECTED);
            Sua.post(() -> ep.onTransportState(tp));
        }
        Sua.post(() -> onRegState(prm));
    }

    public AccountInfo getInfo() throws Exception {
        synchronized (Sua.LOCK) {
            checkCreated();
            return new AccountInfo(id, regActive, regStatus);
        }
    }

    boolean regActive() {
        return regActive;
    }

    void checkCreated() throws Exception {
        if (id == pjsua2.INVALID_ID || Sua.accounts.get(id) != this) {
            throw new Exception("gesua2: account not created");
        }
    }

    /** libDestroy drops every account; the object can be created again. */
    void forget() {
        id = pjsua2.INVALID_ID;
        regActive = false;
    }

    public int getId() {
        return id;
    }

    public static Account lookup(int accId) {
        synchronized (Sua.LOCK) {
            return Sua.accounts.get(accId);
        }
    }

    public void delete() {
        synchronized (Sua.LOCK) {
            if (id != pjsua2.INVALID_ID && Sua.accounts.get(id) == this) {
                Sua.accounts.remove(id);
            }
            forget();
        }
    }

    @Override
    protected void finalize() {
        delete();
    }

    public void onRegState(OnRegStateParam prm) {
    }

    public void onIncomingCall(OnIncomingCallParam prm) {
    }

    public void onInstantMessage(OnInstantMessageParam prm) {
    }
}
