package com.dortetix.geservice.api.utils;

import org.json.JSONObject;

/**
 * Receives an NMS answer on the main thread; null when the request or its JSON failed.
 */
public interface OnNmsRespListener {
	/**
	 * Called once per request, from onPostExecute.
	 */
	void onResp(JSONObject objResp);
}
