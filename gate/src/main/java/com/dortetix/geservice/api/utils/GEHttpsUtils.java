package com.dortetix.geservice.api.utils;

import com.dortetix.geservice.api.GEProfile;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * NMS requests made on behalf of a profile: they carry the profile's token.
 */
public class GEHttpsUtils {

	public static final String HEADER_TOKEN = "X-Dortetix-Token";

	public static HttpUriRequest methodGet(String url, GEProfile profile) {
		HttpUriRequest get = GEHttpClient.getHttp(url);
		// setHeader replaces any earlier header of that name, so a request carries exactly one
		// token.
		get.setHeader(HEADER_TOKEN, profile.getToken());
		return get;
	}
}
