/*
 * Extends the base profile with two gate settings, whether monitoring goes through a center and
 * the center's number, and appends them to both formats after the base fields. In the parcel they
 * follow the base layout as a byte and a string; in JSON they become the keys monitorByCenter and
 * CenterNumber.
 */
package com.dortetix.geservice.api;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

public class GEGateProfile extends GEProfile {

	public static final Creator<GEGateProfile> CREATOR = new Creator<GEGateProfile>() {
		public GEGateProfile createFromParcel(Parcel in) {
			return new GEGateProfile(in);
		}

		public GEGateProfile[] newArray(int size) {
			return new GEGateProfile[size];
		}
	};
	public String getCenterNumber() {
		return CenterNumber;
	}

	public void setCenterNumber(String centerNumber) {
		CenterNumber = centerNumber;
	}

	public boolean isToCenter() {
		return MonitorByCenter;
	}

	public void setToCenter(boolean _isToCenter) {
		this.MonitorByCenter = _isToCenter;
	}
	public boolean MonitorByCenter;
	public String CenterNumber;

	/**
	 * super() runs the base defaults through initFromParcel(null); the two gate fields start as
	 * false and null, and are read and written through isToCenter/setToCenter and the CenterNumber
	 * accessors.
	 */
	public GEGateProfile(){
		super();
	}

	public GEGateProfile(Parcel in){
		super(in);
		// Read only after super(in) has consumed every base field, matching the order
		// writeToParcel uses; any nonzero byte reads back as true.
		MonitorByCenter = in.readByte() != 0;
		CenterNumber = in.readString();
	}

	@Override
	protected void initFromParcel(Parcel in) {
		super.initFromParcel(in);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeByte((byte) (MonitorByCenter ? 1 : 0));
		dest.writeString(CenterNumber);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String buildConfig() throws JSONException {
		String originConfig = super.buildConfig();
		JSONObject json = new JSONObject(originConfig);
		json.put("monitorByCenter",MonitorByCenter);
		json.put("CenterNumber",CenterNumber);
		return json.toString();
	}

	@Override
	public void loadConfig(String config) throws JSONException {
		super.loadConfig(config);
		JSONObject json = new JSONObject(config);
		// monitorByCenter is required; a null CenterNumber is left out by buildConfig, so a missing
		// key loads back as null (no center).
		MonitorByCenter = json.getBoolean("monitorByCenter");
		CenterNumber = json.optString("CenterNumber", null);
	}
}
