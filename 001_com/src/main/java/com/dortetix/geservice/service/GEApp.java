package com.dortetix.geservice.service;

class GEApp
{
    protected GEEngine mGateEngine = null;

    /**
     * The native library is loaded before the first getInstance call; later calls return the
     * cached engine.
     */
    public GEEngine getSipEngine() {
        if (mGateEngine == null) {
            GEEngine.loadLibrary();
            mGateEngine = GEEngine.getInstance();
            System.out.println("create GEEngine");
        }
        return mGateEngine;
    }
}
