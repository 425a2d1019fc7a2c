/*
 * Reads a child object or array from an org.json object. A key holding either an object or an
 * array whose first element is that object is accepted. One variant throws when nothing is found
 * and the others return null.
 */
package com.norvitix.android.cn.util;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONUtil {

	/**
	 * Tries an object first, then index 0 of a non-empty array; for example, {"User":[{"Id":1}]}
	 * with "User" gives {"Id":1}. Throws "<type> not found!" when neither path yields an object.
	 */
	public static JSONObject getJSONObject(JSONObject jsonData, String type) throws Exception {
		JSONObject jsonObject = jsonData.optJSONObject(type);
		if (jsonObject == null) {
			JSONArray arrayJsonData = jsonData.optJSONArray(type);
			if (arrayJsonData != null && arrayJsonData.length() > 0) {
				jsonObject = arrayJsonData.optJSONObject(0);
			}
		}

		if (jsonObject == null) {
			throw new Exception(type + " not found!");
		}

		return jsonObject;
	}

	/**
	 * Same lookup, but a null input or no match returns null.
	 */
	public static JSONObject getJSONObjectNoException(JSONObject jsonData, String type) {
		
		if(jsonData == null){
			return null;
		}
		
		JSONObject jsonObject = jsonData.optJSONObject(type);
		if (jsonObject == null) {
			JSONArray arrayJsonData = jsonData.optJSONArray(type);
			if (arrayJsonData != null && arrayJsonData.length() > 0) {
				jsonObject = arrayJsonData.optJSONObject(0);
			}
		}
		
		return jsonObject;
	}
	
	/**
	 * Returns null when the key is absent or does not hold an array, as optJSONArray does.
	 */
	public static JSONArray getJSONArrayNoException(JSONObject jsonData, String type) {
		
		if(jsonData == null){
			return null;
		}
		
		return jsonData.optJSONArray(type);
	}
}
