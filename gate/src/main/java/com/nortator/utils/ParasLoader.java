package com.nortator.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's parameters (the raw resource paras, key=value lines), shared by the face module and
 * HttpHelper.
 */
public class ParasLoader {
	private static final Map<String, String> paras = new ConcurrentHashMap<String, String>();

	/** Reads key=value lines (UTF-8, # comments) into the parameters and closes the stream. */
	public static void loadParameters(InputStream is) {
		Properties props = new Properties();
		try {
			props.load(new InputStreamReader(is, "UTF-8"));
		} catch (IOException e) {
			System.out.println("读取参数出错：" + e.toString());
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				System.out.println("关闭参数流出错：" + e.toString());
			}
		}
		for (String key : props.stringPropertyNames()) {
			// New entries are merged into the existing map, and a repeated key is overwritten. The
			// map is a ConcurrentHashMap, so putParameter with a null key or value throws.
			paras.put(key, props.getProperty(key));
		}
	}

	/** The value of key, null when there is none. */
	public static String getParameter(String key) {
		return paras.get(key);
	}

	public static void putParameter(String key, String value) {
		paras.put(key, value);
	}

	public static Map<String, String> getAllParas() {
		// Returns the live shared map, not a copy.
		return paras;
	}
}
