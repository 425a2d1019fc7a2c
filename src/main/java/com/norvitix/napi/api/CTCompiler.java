/*
 * Accumulates code-table data into two static JSON objects shared by every caller and subclass.
 * The storeString overloads fill ctItems, which getCompiledData serializes; addRegions fills
 * ctRegion. Each compileData overload wraps values as objects with a single "item" key, so
 * storeString("a", new String[]{"x","y"}) adds "a":[{"item":"x"},{"item":"y"}]. Data persists
 * across compilations until clear or clearRegions replaces an object with an empty one.
 */
package com.norvitix.napi.api;

import com.norvitix.gson.JsonArray;
import com.norvitix.gson.JsonObject;

import java.util.List;

public class CTCompiler {

		private static JsonObject ctItems = new JsonObject();
		private static JsonObject ctRegion = new JsonObject();
		
		public static void clear() {
			ctItems = null;
			ctItems = new JsonObject();
		}
		
		public static void clearRegions() {
			ctRegion = null;
			ctRegion = new JsonObject();
		}
		
		public static void storeString(String name, String value) {
			ctItems.add(name, compileData(value));
		}

		public static void storeString(String name, String[] value) {
			ctItems.add(name, compileData(value));
		}
		
		public static void storeString(String name, String[][] value) {
			ctItems.add(name, compileData(value));
		}
		
		public static void storeString(String name, List<String> value) {
			ctItems.add(name, compileData(value));
		}
		
		public static void storeString(String name, JsonArray[] value) {
			ctItems.add(name, compileData(value));
		}
		
		public static void addRegions(String name, JsonArray nameCodes) {
			ctRegion.add(name, nameCodes);
		}
		
		public static String getRegionData() {
			return ctRegion.toString();
		}

		public static JsonObject getRegionObject() {
			// Returns the live object, so changes made through it show up in getRegionData.
			return ctRegion;
		}
		
		public static String getCompiledData() {
			return ctItems.toString();
		}

		protected static JsonObject compileData(String data) {
			JsonObject jso = new JsonObject();
			jso.addProperty("item", data);
			return jso;
		}
		
		protected static JsonArray compileData(List<String> data) {
			JsonArray jsa = new JsonArray();
			JsonObject jso;
			for (String s : data) {
				jso = new JsonObject();
				jso.addProperty("item", s);
				jsa.add(jso);
			}
			return jsa;
		}
		
		protected static JsonArray compileData(JsonArray[] data) {
			JsonArray jsa = new JsonArray();
			JsonObject jso;
			for (JsonArray s : data) {
				jso = new JsonObject();
				// Each array is stored as its JSON text, a string, not as nested JSON.
				jso.addProperty("item", s.toString());
				jsa.add(jso);
			}
			return jsa;
		}

		protected static JsonArray compileData(String[] data) {
			
			JsonArray jsa = new JsonArray();
			JsonObject jso;
			for (String s : data) {
				jso = new JsonObject();
				jso.addProperty("item", s);
				jsa.add(jso);
			}
			
			return jsa;
		}

		protected static JsonArray compileData(String[][] data) {
			
			JsonArray jsa = new JsonArray(), ja;
			JsonObject jso;
			
			for (String[] row : data) {
				jso = new JsonObject();
				ja = new JsonArray();
				for (String value : row) {
					// Null cells are dropped, so a row {"x", null} becomes {"item":[{"item":"x"}]}
					// and an all-null row gives an empty item array.
					if (value != null) {
						JsonObject obj = new JsonObject();
						obj.addProperty("item", value);
						ja.add(obj);
					}
				}
				jso.add("item", ja);
				jsa.add(jso);
			}
			
			return jsa;
		}
		
		/**
		 * Builds {"n": name, "id": id}; the three-argument form adds the category under "e".
		 */
		protected static JsonObject newItem(String id, String name) {
			JsonObject jso = new JsonObject();
			jso.addProperty("n", name);
			jso.addProperty("id", id);
			return jso;
		}
		
		protected static JsonObject newItem(String id, String name, String category) {
			JsonObject jso = new JsonObject();
			jso.addProperty("n", name);
			jso.addProperty("id", id);
			jso.addProperty("e", category);
			return jso;
		}
}
