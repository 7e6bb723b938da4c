/*
 * Parses JSON like JSONObject, but its getString returns an empty string instead of failing or
 * returning "null".
 */
package com.briririx.takeauto.Common;

import android.annotation.SuppressLint;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 
 * @ClassName: JSONObjectExt 
 * @Description: 对JSONObject类的扩展
 *  
 */
public class JSONObjectExt extends JSONObject 
{

	/**
	 * @param strJson
	 * @throws JSONException
	 */
	public JSONObjectExt(final String strJson) throws JSONException
	{
		super(strJson);
	}


	@SuppressLint("DefaultLocale") @Override
	public String getString(String name) throws JSONException
	{
		// A missing key, a JSON null (which the base class returns as "null") and the text "null"
		// in any case all give "".
		if (!super.has(name) || super.getString(name) == null 
			|| super.getString(name).toLowerCase().equals("null")) 
		{
			return ""; // 若name不存在，就返回一个空串
		}else{
			return super.getString(name);
		}
	}


}
