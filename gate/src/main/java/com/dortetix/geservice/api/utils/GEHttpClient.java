package com.dortetix.geservice.api.utils;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Plain NMS requests, sent by GEAsyncHttp.
 */
public class GEHttpClient {

	/**
	 * A URL that is not a valid URI throws IllegalArgumentException here.
	 */
	public static HttpUriRequest getHttp(String url) {
		return new HttpGet(url);
	}
}
