/*
 * Runs when the timer fires: it packs its type and delay into an OnGETimerParam, calls
 * GEEngine.regThread and dispatches to the target's onTimer. The target's class picks the handler:
 * call, account, endpoint, knock or engine. A target of any other class is only logged.
 */
package com.dortetix.geservice.service;

class GEEyeTimerTask extends GETimerTask {
    public GEEyeTimerTask(Object obj, int type, long delay) {
        super(obj, type, delay);
    }

    @Override
    public void run() {
        OnGETimerParam prm = new OnGETimerParam();
        prm.setType(this.type);
        prm.setMsecDelay(this.delay);
        GEEngine.regThread();
        GEEngine.println("GEGateTimerTask " + this.obj.toString() + " type=" + this.type);

        if (this.obj instanceof GEEyeCall) {
            ((GEEyeCall) this.obj).onTimer(prm);
        } else if (this.obj instanceof GEEyeAccount) {
            ((GEEyeAccount) this.obj).onTimer(prm);
        } else if (this.obj instanceof GEEyeEndpoint) {
            ((GEEyeEndpoint) this.obj).onTimer(prm);
        } else if (this.obj instanceof GEEyeKnock) {
            ((GEEyeKnock) this.obj).onTimer(prm);
        } else if (this.obj instanceof GEEyeEngine) {
            ((GEEyeEngine) this.obj).onTimer(prm);
        }
    }
}
