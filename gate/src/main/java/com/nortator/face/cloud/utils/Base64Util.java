package com.nortator.face.cloud.utils;

import android.util.Base64;

public class Base64Util {

	/** Base64 of data on one line, without line breaks. */
	public static String encode(byte[] data) {
		// Android's DEFAULT flags would break the text every 76 characters.
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
