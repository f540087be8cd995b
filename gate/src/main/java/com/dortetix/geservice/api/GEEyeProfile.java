/*
 * Profile variant that adds no fields: its parcel layout and JSON keys are exactly those of the
 * base profile, and each override only delegates. It has no no-argument constructor, so instances
 * come from a Parcel, through CREATOR or the public constructor.
 */
package com.dortetix.geservice.api;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

public class GEEyeProfile extends GEProfile {
	public static final Creator<GEEyeProfile> CREATOR = new Creator<GEEyeProfile>() {
		public GEEyeProfile createFromParcel(Parcel in) {
			return new GEEyeProfile(in);
		}

		public GEEyeProfile[] newArray(int size) {
			return new GEEyeProfile[size];
		}
	};

	public GEEyeProfile(Parcel in){
		super(in);
	}
	@Override
	protected void initFromParcel(Parcel in) {
		super.initFromParcel(in);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}

	@Override
	public String buildConfig() throws JSONException {
		String originConfig = super.buildConfig();
		JSONObject json = new JSONObject(originConfig);
		return json.toString();
	}

	@Override
	public void loadConfig(String config) throws JSONException {
		super.loadConfig(config);
	}
}
