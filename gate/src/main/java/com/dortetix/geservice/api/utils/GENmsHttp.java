package com.dortetix.geservice.api.utils;

import android.content.Context;

import org.json.JSONObject;

/**
 * An NMS request whose answer goes to a listener.
 */
public class GENmsHttp extends GEAsyncHttp {

	private final OnNmsRespListener listener;

	public GENmsHttp(Context context, OnNmsRespListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		// A null listener drops the answer. A null result still reaches the listener.
		if (listener != null) {
			listener.onResp(result);
		}
	}
}
