/*
 * JSONObject whose getString returns an empty string for missing keys and null values.
 */
package com.briririx.takeauto.tools;

import android.annotation.SuppressLint;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectExt extends JSONObject {
	public JSONObjectExt(String strJson) throws JSONException {
		super(strJson);
	}

	@SuppressLint("DefaultLocale")
	public String getString(String name) throws JSONException {
		// Matches "null" in any case, so {"a":null} and {"a":"NULL"} both give "".
		if (super.has(name) && super.getString(name) != null && !super.getString(name).toLowerCase().equals("null")) {
			return super.getString(name);
		} else {
			return "";
		}

	}
}
