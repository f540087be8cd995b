/*
 * Loads the native library and creates the engine singleton on the first call to getSipEngine,
 * then returns the cached engine after that.
 */
package com.dortetix.geservice.service;

class GEApp
{
    protected GEEngine mEngine = null;

    public GEEngine getSipEngine() {
        if (mEngine == null) {
            GEEngine.loadLibrary();
            mEngine = GEEngine.getInstance();
            System.out.println("create GEEngine");
        }
        return mEngine;
    }
}
