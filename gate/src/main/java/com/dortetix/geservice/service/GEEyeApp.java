/*
 * Loads the native library, then creates the engine through GEEyeEngine.getInstance on first
 * request, keeping it in mEngine.
 */
package com.dortetix.geservice.service;

class GEEyeApp extends GEApp
{
	public GEEyeApp()
	{
	};

	@Override
	public GEEyeEngine getSipEngine() {
		if (mEngine == null) {
			GEEngine.loadLibrary();
			mEngine = GEEyeEngine.getInstance();
			System.out.println("create GEEyeEngine");
		}

		return (GEEyeEngine) mEngine;
	}
}
