/*
 * Represents a selectable option as a string id and display value. Builds option lists from JSON
 * arrays of objects keyed id and n.
 */
package com.norvitix.napi.form;

import com.norvitix.gson.JsonArray;
import com.norvitix.gson.JsonObject;
import com.norvitix.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class Item {
	public String id;
	public String value;
	
	public Item() {
		id = "";
		value = "";
	}
	
	public Item(String id, String value) {
		this.id = id; 
		this.value = value;
	}
	
	public Item(int id, String value) {
		this.id = "" + id; 
		this.value = value;
	}

	static public List<Item> loadItems(final Item defaultItem, String jsonStringArray) {
		List<Item> items = new ArrayList<Item>();
		// The default item always takes index 0, even when it is null, so parsed entries start at
		// index 1.
		items.add(defaultItem);
		try {
			JsonParser parser = new JsonParser();
			JsonArray jsa = parser.parse(jsonStringArray).getAsJsonArray();
			Item item = null;
			JsonObject jso = null;
			if (jsa != null) {
				for (int index = 0; index < jsa.size(); index++) {
					jso = jsa.get(index).getAsJsonObject();
					item = new Item();
					item.id = jso.get("id").getAsString();
					item.value = jso.get("n").getAsString();
					items.add(item);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}
}
