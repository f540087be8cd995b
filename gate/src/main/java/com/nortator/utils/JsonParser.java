package com.nortator.utils;

import com.nortator.face.cloud.utils.FileUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/** Holds the last JSON object parsed and gives its top-level values. */
public class JsonParser {
	/**
	 * This object is shared static state. A failed parse throws before assignment, so the
	 * previously parsed object stays in place.
	 */
	private static JSONObject json = null;

	public static void parse(String str) throws JSONException {
		json = new JSONObject(str);
	}

	public static void parse(File f) throws IOException, JSONException {
		// The file is decoded as UTF-8.
		parse(new String(FileUtil.readFileByBytes(f.getPath()), "UTF-8"));
	}

	/** The value of key in the last parsed object; JSONException when it has none. */
	public static Object getKeyValue(String key) throws JSONException {
		if (json == null) {
			throw new JSONException("nothing parsed");
		}
		return json.get(key);
	}
}
