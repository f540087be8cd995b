/*
 * Knock that GEEyeEngine.placeCall creates and hangupAll cleans up through doCleanup.
 */
package com.dortetix.geservice.service;

class GEEyeKnock {
    public GEEyeKnock(String uri, GEEyeAccount acc) {

    }

    public void onTimer(OnGETimerParam prm) {
    }

    public void doCleanup(Object from) {
    }
}
