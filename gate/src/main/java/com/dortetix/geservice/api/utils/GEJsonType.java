package com.dortetix.geservice.api.utils;

/**
 * Addresses of the NMS requests. They hang below https://NMS:8443/nms/v1.5/, NMS being the
 * running engine's profile NMS domain (set by the engine); a domain that brings its own scheme
 * (http://127.0.0.1:8090) is taken as it is. Arguments go into the path as given, so callers
 * escape them themselves (*%23*0000*%23*).
 */
public class GEJsonType {

	private static final String NMS_PORT = "8443";
	private static final String NMS_PATH = "/nms/v1.5/";
	private static String nmsDomain = "";

	/**
	 * "detail": number; "target": number, dialled room; "pushcall": number, session, callee.
	 * Any other type gives null.
	 */
	public static String getUrl(String type, String... args) {
		String root = getRoot();
		if ("detail".equals(type)) {
			return root + "detail/" + args[0];
		} else if ("target".equals(type)) {
			return root + "target/" + args[0] + "/" + args[1];
		} else if ("pushcall".equals(type)) {
			return root + "pushcall/" + args[0] + "/" + args[1] + "/" + args[2];
		}
		return null;
	}

	private static String getRoot() {
		String domain = nmsDomain;
		if (domain.contains("://")) {
			while (domain.endsWith("/")) {
				domain = domain.substring(0, domain.length() - 1);
			}
			return domain + NMS_PATH;
		}
		return "https://" + domain + ":" + NMS_PORT + NMS_PATH;
	}

	/** The running engine's profile hands its NMS domain on here (GEEngine.setProfile). */
	public static void setNmsDomain(String domain) {
		// Null is stored as empty so that getRoot can call contains without a null check.
		nmsDomain = domain == null ? "" : domain;
	}
}
