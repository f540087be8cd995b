/*
 * Creates the engine lazily: the first getSipEngine call runs GEEngine.loadLibrary and then takes
 * the GEGateEngine singleton, and later calls return the stored mEngine.
 */
package com.dortetix.geservice.service;

class GEGateApp extends GEApp {

    public GEGateApp() {
        super();
    }

    @Override
    public GEGateEngine getSipEngine() {
        if (mEngine == null) {
            GEEngine.loadLibrary();
            mEngine = GEGateEngine.getInstance();
            System.out.println("create GEGateEngine");
        }
        return (GEGateEngine) mEngine;
    }


}
