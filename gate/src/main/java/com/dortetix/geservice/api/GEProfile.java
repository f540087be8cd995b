/*
 * Holds the connection, video and call-control settings of a profile and moves them through two
 * formats: an Android Parcel (writeToParcel and initFromParcel) and a JSON string (buildConfig and
 * loadConfig). The subclasses here extend both formats by calling the base method first and then
 * adding their own fields, so the base layout comes first. The parcel form fixes field order and
 * stores booleans as strings; the JSON form is keyed, with some keys required on load. Neither
 * format carries isActive, so it is false on each newly built profile until set.
 */
package com.dortetix.geservice.api;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class GEProfile implements Parcelable {

	public static final Creator<GEProfile> CREATOR = new Creator<GEProfile>() {
		public GEProfile createFromParcel(Parcel in) {
			return new GEProfile(in);
		}

		public GEProfile[] newArray(int size) {
			return new GEProfile[size];
		}
	};
	protected String audioDevType;
	protected boolean isActive;
	protected boolean autoLoad;
	protected String nmsDomain;
	protected String csDomain;
	protected int port;
	protected String user;
	protected String pass;
	protected String agent;
	protected boolean enabled;
	protected int		rotation;
	/* 视频采集设备id */
	protected int vidDevDefault;

	/* Call Control */
	protected boolean autoAnswer;
	protected int autoAnswerDelayMs;
	protected boolean autoHangup;
	protected int autoHangupDelayMs;
	protected boolean autoRing;
	protected String ringFileCustom;
	protected boolean autoRingback;
	protected String ringbackFileCustom;
	/**
	 * Written first to the parcel; it is "NA" on a default-built profile and when the JSON key is
	 * absent.
	 */
	private String token;
	public String getAudioDevType() {
		return audioDevType;
	}

	public void setAudioDevType(String audioDevType) {
		this.audioDevType = audioDevType;
	}

	public boolean isActive() {
		return isActive;
	}

	public void setActive(boolean _active) {
		this.isActive = _active;
	}

	public boolean isAutoLoad() {
		return autoLoad;
	}

	public void setAutoLoad(boolean autoLoad) {
		this.autoLoad = autoLoad;
	}

	public int getRotation() {
		return rotation;
	}

	public void setRotation(int _rotation) {
		this.rotation = _rotation;
	}

	public String getNmsDomain() {
		return nmsDomain;
	}

	public void setNmsDomain(String domain) {
		this.nmsDomain = domain;
	}

	public String getCsDomain() {
		return csDomain;
	}

	public void setCsDomain(String domain) {
		this.csDomain = domain;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Returns "" for null while the field itself stays null; a null user is left out of
	 * buildConfig, because JSONObject.put drops a key whose value is null.
	 */
	public String getUser() {
		return user == null ? "" : user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPass() {
		return pass == null ? "" : pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public String getAgent() {
		return agent;
	}

	public void setAgent(String agent) {
		this.agent = agent;
	}

	public String getToken() {
		return this.token;
	}
	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * As a virtual call, initFromParcel here reaches a subclass override before that subclass's
	 * own constructor body runs.
	 */
	public GEProfile() {
		initFromParcel(null);
		this.setActive(false);
	}

	/**
	 * With a null Parcel nothing is initialized, so fields keep Java defaults (null strings, 0,
	 * false) instead of the "NA" and empty-string defaults of the no-argument constructor.
	 */
	public GEProfile(Parcel in) {
		if (in != null) {
			initFromParcel(in);
		}
	}
	public boolean isAutoAnswer() {
		return autoAnswer;
	}

	public void setAutoAnswer(boolean autoAnswer) {
		this.autoAnswer = autoAnswer;
	}
	public boolean isAutoRing() {
		return autoRing;
	}

	public void setAutoRing(boolean autoRing) {
		this.autoRing = autoRing;
	}
	public String getRingFileCustom() {
		return ringFileCustom;
	}

	public void setRingFileCustom(String ringFileCustom) {
		this.ringFileCustom = ringFileCustom;
	}

	public boolean isAutoRingback() {
		return autoRingback;
	}

	public void setAutoRingback(boolean autoRingback) {
		this.autoRingback = autoRingback;
	}

	public String getRingbackFileCustom() {
		return ringbackFileCustom;
	}

	public void setRingbackFileCustom(String ringbackFileCustom) {
		this.ringbackFileCustom = ringbackFileCustom;
	}

	public int getAutoAnswerDelayMs() {
		return autoAnswerDelayMs;
	}

	public void setAutoAnswerDelayMs(int autoAnswerDelayMs) {
		this.autoAnswerDelayMs = autoAnswerDelayMs;
	}

	public boolean isAutoHangup() {
		return autoHangup;
	}

	public void setAutoHangup(boolean autoHangup) {
		this.autoHangup = autoHangup;
	}

	public int getAutoHangupDelayMs() {
		return autoHangupDelayMs;
	}

	public void setAutoHangupDelayMs(int autoHangupDelayMs) {
		this.autoHangupDelayMs = autoHangupDelayMs;
	}

	public int getVidDevDefault() {
		return vidDevDefault;
	}

	public void setVidDevDefault(int vidDevDefault) {
		this.vidDevDefault = vidDevDefault;
	}

	/**
	 * @Decription 이 메소드는 프로파일 객체를 Parcel 현시로 전환한다.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcel data has no keys, so this write order must match the read order in initFromParcel
		// field for field; subclasses append their fields after audioDevType.
		dest.writeString(this.token);
		// Booleans travel as the strings "true" or "false" and come back through Boolean.valueOf,
		// which turns null or any other text into false.
		dest.writeString(Boolean.toString(this.autoLoad));
		dest.writeString(nmsDomain);
		dest.writeString(csDomain);
		dest.writeInt(this.port);
		dest.writeString(user);
		dest.writeString(pass);
		dest.writeString(agent);
		dest.writeString(Boolean.toString(enabled));
		dest.writeInt(rotation);
		dest.writeInt(vidDevDefault);

		/* Call Control */
		dest.writeString(Boolean.toString(autoAnswer));
		dest.writeInt(autoAnswerDelayMs);
		dest.writeString(Boolean.toString(autoHangup));
		dest.writeInt(autoHangupDelayMs);
		dest.writeString(Boolean.toString(autoRing));
		dest.writeString(ringFileCustom);
		dest.writeString(Boolean.toString(autoRingback));
		dest.writeString(ringbackFileCustom);

		dest.writeString(audioDevType);
	}

	/**
	 * @Decription 이 메소드는 Parcel객채를 프로파일객채로 재구성한다.
	 */
	protected void initFromParcel(Parcel in) {
		/* Default Value */
		this.token = "NA";
		this.autoLoad = false;
		this.autoAnswer = false;
		this.autoHangup = false;
		this.autoRing = false;
		this.autoRingback = false;
		this.audioDevType = "JNI";
		this.autoAnswerDelayMs = 0;
		// On the empty path only these four strings get explicit values; port, agent, enabled,
		// rotation, vidDevDefault, autoHangupDelayMs and the ring files keep whatever the fields
		// already hold.
		if (in == null) {
			this.csDomain = "";
			this.nmsDomain = "";
			this.pass = "";
			this.user = "";
		} else {
			this.token = in.readString();
			this.autoLoad = Boolean.valueOf(in.readString());
			this.nmsDomain = in.readString();
			this.csDomain = in.readString();
			this.port = in.readInt();
			this.user = in.readString();
			this.pass = in.readString();
			this.agent = in.readString();
			this.enabled = Boolean.valueOf(in.readString());
			this.rotation = in.readInt();
			this.vidDevDefault = in.readInt();

			/* Call Control */
			this.autoAnswer = Boolean.valueOf(in.readString());
			this.autoAnswerDelayMs = in.readInt();
			this.autoHangup = Boolean.valueOf(in.readString());
			this.autoHangupDelayMs = in.readInt();
			this.autoRing = Boolean.valueOf(in.readString());
			this.ringFileCustom = in.readString();
			this.autoRingback = Boolean.valueOf(in.readString());
			this.ringbackFileCustom = in.readString();
			String devType = in.readString();
			// Any other text, including null, leaves the "JNI" default in place; for example
			// "OPENSL" survives the parcel, while "JNI" or any other text reads back as "JNI".
			if ("OPENSL".equals(devType)) {
				this.audioDevType = devType;
			}
		}
	}

	/**
	 * Some key names differ from field names (autoload, nms, cs); loadConfig reads these same
	 * keys, so renaming a key on one side breaks the round trip.
	 */
	public String buildConfig() throws JSONException {

		JSONObject json = new JSONObject();
		json.put("token",token);
		json.put("autoload", autoLoad);
		json.put("nms", nmsDomain);
		json.put("cs", csDomain);
		json.put("port", port);
		json.put("user", user);
		json.put("pass", pass);
		json.put("enabled", enabled);
		json.put("agent", agent);
		json.put("rotation", rotation);
		json.put("vidDevDefault", vidDevDefault);

		/* Call Control */
		json.put("autoAnswer", autoAnswer);
		json.put("autoAnswerDelayMs", autoAnswerDelayMs);
		json.put("autoHangup", autoHangup);
		json.put("autoHangupDelayMs", autoHangupDelayMs);
		json.put("autoRing", autoRing);
		// Unlike the other strings, the ring files are written as "" when null, so both keys are
		// always present; loadConfig falls back to "" anyway, giving the same value either way.
		if (null == ringFileCustom) {
			json.put("ringFileCustom", "");
		} else {
			json.put("ringFileCustom", ringFileCustom);
		}
		json.put("autoRingback", autoRingback);
		if (null == ringbackFileCustom) {
			json.put("ringbackFileCustom", "");
		} else {
			json.put("ringbackFileCustom", ringbackFileCustom);
		}
		json.put("audioDevType", audioDevType);
		return json.toString();
	}

	/**
	 * Fields are assigned as their keys are read, so when a required key is missing and a get call
	 * throws JSONException, the fields before it already hold new values. Example: without
	 * "rotation", token through agent are updated while rotation and every later field keep their
	 * old values.
	 */
	public void loadConfig(String config) throws JSONException {
		JSONObject json = new JSONObject(config);
		this.token = json.optString("token", "NA");
		this.autoLoad = json.optBoolean("autoload",false);
		this.nmsDomain = json.optString("nms","");
		this.csDomain = json.optString("cs","");
		// getInt and getBoolean throw when the key is absent, unlike the opt calls, which fall
		// back to the given default.
		this.port = json.getInt("port");
		this.user = json.optString("user","");
		this.pass = json.optString("pass","");
		this.enabled = json.getBoolean("enabled");
		this.agent = json.optString("agent","");
		this.rotation = json.getInt("rotation");
		this.vidDevDefault = json.getInt("vidDevDefault");

		this.autoAnswer = json.optBoolean("autoAnswer", false);
		this.autoAnswerDelayMs = json.getInt("autoAnswerDelayMs");
		this.autoHangup = json.getBoolean("autoHangup");
		this.autoHangupDelayMs = json.getInt("autoHangupDelayMs");
		this.autoRing = json.getBoolean("autoRing");
		this.ringFileCustom = json.optString("ringFileCustom", "");
		this.autoRingback = json.getBoolean("autoRingback");
		this.ringbackFileCustom = json.optString("ringbackFileCustom","");
		// Any stored text is accepted here, while the parcel path keeps only "OPENSL"; a value
		// other than "OPENSL" or "JNI" survives JSON but becomes "JNI" through a parcel.
		this.audioDevType = json.optString("audioDevType","JNI");
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
