/*
 * GECall subclass that only passes an account, and optionally a call id, upward.
 */
package com.dortetix.geservice.service;

/**
 * High level Call.
 */

class GEEyeCall extends GECall
{
	public GEEyeCall(GEAccount acc)
	{
		super(acc);
	}

	public GEEyeCall(GEAccount acc, int call_id)
	{
		super(acc, call_id);
	}

}
