/*
 * Account subclass whose incoming-call callback registers the library thread, logs the call, wraps
 * its id in a GEEyeCall and hands that to the gate observer; instant messages are only logged.
 */
package com.dortetix.geservice.service;

import com.dortetix.gesua2.OnIncomingCallParam;
import com.dortetix.gesua2.OnInstantMessageParam;

/**
 * Account class can hold access to media and signaling features.
 */

class GEEyeAccount extends GEAccount
{
	GEEyeAccount(GEAccountConfig config)
	{
		super(config);
	}
	@Override
	public void onIncomingCall(OnIncomingCallParam prm) {
		GEEngine.regThread();

		GEEngine.println("======== Incoming GEEyeCall id=" + prm.getCallId() + " total=" + GEEyeCall.getCallCount() +" ========");


		GEEyeCall call= new GEEyeCall(this, prm.getCallId());
		GEGateEngine.getInstance().getGateObserver().notifyIncomingCall(call);


	}

	@Override
	public void onInstantMessage(OnInstantMessageParam prm)
	{
		GEEngine.println("InstantMessage: " + prm.getMsgBody());
	}
}
