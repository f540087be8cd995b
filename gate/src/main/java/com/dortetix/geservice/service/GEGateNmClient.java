/*
 * Holds a single lazily created instance; the class has no other members.
 */
package com.dortetix.geservice.service;

public class GEGateNmClient
{

	private static GEGateNmClient sInstance;
	public static GEGateNmClient getInstance()
	{
		if(sInstance == null)
		{
			sInstance = new GEGateNmClient();
		}
		return sInstance;
	}

}
