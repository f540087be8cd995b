package com.nortator.face.cloud.utils;

import com.nortator.utils.ParasLoader;

import java.net.URLEncoder;

import org.json.JSONObject;

/** Gets an access token for the cloud face calls from the token address in the parameters (authUri). */
public class AuthService {

	/** The access token for the key pair ak/sk, null when the cloud gives none. */
	public static String getAuth(String ak, String sk) {
		try {
			String params = "grant_type=client_credentials&client_id=" + URLEncoder.encode(ak, "UTF-8")
					+ "&client_secret=" + URLEncoder.encode(sk, "UTF-8");
			String result = HttpUtil.post(ParasLoader.getParameter("authUri").trim(), null, params);
			// A body that is not JSON throws, and the catch gives null; JSON without access_token
			// also gives null.
			return new JSONObject(result).optString("access_token", null);
		} catch (Exception e) {
			System.out.println("获取token失败：" + e.toString());
			return null;
		}
	}
}
