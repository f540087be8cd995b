package com.nortator.face.cloud.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpUtil {
	/**
	 * Both connecting and reading give up after 10 s.
	 */
	private static final int TIMEOUT = 10000;

	/**
	 * POSTs params (a urlencoded form) to requestUrl, with the access token, when there is one, as
	 * its access_token query parameter, and gives back the response body, error bodies included.
	 */
	public static String post(String requestUrl, String accessToken, String params) throws IOException {
		String url = requestUrl;
		if (accessToken != null && !accessToken.isEmpty()) {
			// URL-encoded, and joined with & when requestUrl already has a query part.
			url += (url.contains("?") ? "&" : "?") + "access_token=" + URLEncoder.encode(accessToken, "UTF-8");
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			try {
				out.write(params.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			// Status 400 and up reads the error stream, so the cloud's error JSON is returned
			// instead of an exception.
			InputStream in = conn.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
			if (in == null) {
				// No body at all gives "", so this method never returns null.
				return "";
			}
			return new String(FileUtil.readAll(in), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
