package com.dortetix.gate.entity;


import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlock event record parsed from JSON and stored with LitePal; status tracks whether it has been
 * uploaded.
 */
public class CardUnclockInfo extends BasePalInfo {
	private int commid;// 设备号
	private String gate_tel;// 门禁系统手机号
	private String unlock_time;// 开锁时间
	private int status=0;// 0是没有上传 1是已上传
	private String sponsor;
	private String type;// 开锁类型
	private String unlock;// 开锁结果
	private String photo_path;// 识别照片地址
	private String upload_time;//上传时间
	private String in_out;//1进门  2出门
	private String photo_path_web;//照片网络路径

	public CardUnclockInfo() {
		super();
	}

	/**
	 * A null object leaves the defaults in place: commid 0, status 0 and null strings.
	 */
	public CardUnclockInfo(JSONObject jsonObject) {
		super();
		
		if(null != jsonObject ){
			try {
				// A missing or null commid gives 0.
				setCommid(getInt(jsonObject, "commid"));
				setGate_tel(get(jsonObject, "gate_tel"));
				setUnlock_time(get(jsonObject, "unlock_time"));
				setSponsor(get(jsonObject, "sponsor"));
				setType(get(jsonObject, "type"));
				setUnlock(get(jsonObject, "unlock"));
				setUpload_time(get(jsonObject, "upload_time"));
				setPhoto_path(get(jsonObject, "photo_path"));
				// status and photo_path_web are not read from JSON, so parsed records start as not
				// uploaded.
				setIn_out(get(jsonObject, "in_out"));
				
			} catch (JSONException e) {
				// A parse error is only logged, leaving the fields set before the failing key and
				// defaults for the rest.
				e.printStackTrace();
			}
			
		}
	}

	/**
	 * @return the commid
	 */
	public int getCommid() {
		return commid;
	}

	/**
	 * @param commid
	 *            the commid to set
	 */
	public void setCommid(int commid) {
		this.commid = commid;
	}

	/**
	 * @return the gate_tel
	 */
	public String getGate_tel() {
		return gate_tel;
	}

	/**
	 * @param gate_tel
	 *            the gate_tel to set
	 */
	public void setGate_tel(String gate_tel) {
		this.gate_tel = gate_tel;
	}

	/**
	 * @return the unlock_time
	 */
	public String getUnlock_time() {
		return unlock_time;
	}

	/**
	 * @param unlock_time
	 *            the unlock_time to set
	 */
	public void setUnlock_time(String unlock_time) {
		this.unlock_time = unlock_time;
	}

	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * @return the sponsor
	 */
	public String getSponsor() {
		return sponsor;
	}

	/**
	 * @param sponsor
	 *            the sponsor to set
	 */
	public void setSponsor(String sponsor) {
		this.sponsor = sponsor;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the unlock
	 */
	public String getUnlock() {
		return unlock;
	}

	/**
	 * @param unlock
	 *            the unlock to set
	 */
	public void setUnlock(String unlock) {
		this.unlock = unlock;
	}

	/**
	 * @return the photo_path, or an empty string if not set
	 */
	public String getPhoto_path() {
		// Returns an empty string instead of null so callers can use the path without a null
		// check.
		if(photo_path==null)
			return "";
		return photo_path;
	}

	/**
	 * @param photo_path
	 *            the photo_path to set
	 */
	public void setPhoto_path(String photo_path) {
		this.photo_path = photo_path;
	}

	/**
	 * @return the upload_time
	 */
	public String getUpload_time() {
		return upload_time;
	}

	/**
	 * @param upload_time
	 *            the upload_time to set
	 */
	public void setUpload_time(String upload_time) {
		this.upload_time = upload_time;
	}

	/**
	 * @return the in_out  1进门  2出门
	 */
	public String getIn_out() {
		return in_out;
	}

	/**
	 * @param in_out  1进门  2出门 to set
	 */
	public void setIn_out(String in_out) {
		this.in_out = in_out;
	}


	/**
	 * @return the photo_path_web
	 */
	public String getPhoto_path_web() {
		return photo_path_web;
	}

	/**
	 * @param photo_path_web the photo_path_web to set
	 */
	public void setPhoto_path_web(String photo_path_web) {
		this.photo_path_web = photo_path_web;
	}
}
