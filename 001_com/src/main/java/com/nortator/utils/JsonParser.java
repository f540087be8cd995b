package com.nortator.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/** Holds the last JSON object parsed and gives its top-level values. */
public class JsonParser {
	private static JSONObject json = null;

	public static void parse(String str) throws JSONException {
		json = new JSONObject(str);
	}

	public static void parse(File f) throws IOException, JSONException {
		InputStream in = new FileInputStream(f);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buff = new byte[4096];
			int length;
			while ((length = in.read(buff)) != -1) {
				out.write(buff, 0, length);
			}
			parse(out.toString("UTF-8"));
		} finally {
			in.close();
		}
	}

	/** The value of key in the last parsed object; JSONException when it has none. */
	public static Object getKeyValue(String key) throws JSONException {
		if (json == null) {
			throw new JSONException("nothing parsed");
		}
		return json.get(key);
	}
}
