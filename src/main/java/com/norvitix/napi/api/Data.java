/*
 * Holds an id and two names, and turns one chosen name into a small JSON object.
 */
package com.norvitix.napi.api;

import com.norvitix.gson.JsonObject;

public class Data {
	public String Id;
	public String[] Name;
	
	public Data(String id, String nameZH, String nameEN) {
		this.Id = id;
		this.Name = new String[2];
		this.Name[0] = nameZH;
		this.Name[1] = nameEN;
	}
	
	/**
	 * lang selects index 0 (the constructor's second argument) or index 1 (its third) and yields
	 * {"id": Id, "n": name}.
	 */
	public JsonObject getObject(int lang) {
		JsonObject jso = new JsonObject();
		jso.addProperty("id", Id);
		jso.addProperty("n", Name[lang]);
		return jso;
	}
}
