/*
 * Base for LitePal-stored entities, holding the row id and helpers for reading optional JSON
 * fields.
 */
package com.dortetix.gate.entity;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public abstract class BasePalInfo extends DataSupport{

	protected long id;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	protected String get(JSONObject object,String key) throws JSONException {
		// JSONObject.isNull is true for a missing key or a JSON null, so both cases return null
		// instead of throwing.
		if(!object.isNull(key)){
			return object.getString(key);
		}
		return null;
	}

	
	
	
	/**
	 * A missing key or JSON null yields 0, so a real 0 cannot be told apart from an absent value.
	 */
	protected int getInt(JSONObject object,String key) throws JSONException {
		if(!object.isNull(key)){
			return object.getInt(key);
		}
		return 0;
	}

	
	
	
	protected long getlong(JSONObject object,String key) throws JSONException {
		if(!object.isNull(key)){
			return object.getLong(key);
		}
		return 0l;
	}

	protected boolean isNull(String value) {
		return value == null || "".equals(value);
	}
	
	/**
	 * Unlike isNull, this also treats exactly one space as empty, but not two spaces or a tab.
	 */
	protected boolean isNull2(String value) {
		return value == null || "".equals(value)||" ".equals(value);
	}
}
