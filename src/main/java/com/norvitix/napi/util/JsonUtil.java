/*
 * Reads JSON responses from the API: getData parses the text, turns either a top-level Error or a
 * nested Errors entry into an ORJsonException, and otherwise returns the first Data object for
 * callers to walk with the key and index accessors. These accessors do no presence or type checks,
 * so each key and shape must match what the caller reads.
 */
package com.norvitix.napi.util;

import com.norvitix.gson.Gson;
import com.norvitix.gson.JsonArray;
import com.norvitix.gson.JsonElement;
import com.norvitix.gson.JsonObject;

public class JsonUtil {
    // Returns Root.Data[0], or throws if the response reports an error
    public static JsonObject getData(String json) throws ORJsonException {
        JsonObject jso = new Gson().fromJson(json, JsonElement.class).getAsJsonObject();
        // The top-level Error is checked first, so an error response never reaches the Root lookup
        // below.
        if (jso.has("Error"))
            throw new ORJsonException(getString(jso, "Error"));

        jso = getItem(getObject(jso, "Root"), "Data", 0);
        if (jso.has("Errors")) {
            // The message comes from the first Error of the first Errors entry, and any others are
            // not reported.
            jso = getItem(getItem(jso, "Errors", 0), "Error", 0);
            throw new ORJsonException(getString(jso, "ErrorDescription"));
        }

        return jso;
    }

    public static JsonObject getObject(JsonObject jso, String key) {
        return jso.get(key).getAsJsonObject();
    }

    public static boolean isObject(JsonObject jso, String key) {
        return jso.get(key).isJsonObject();
    }

    public static JsonArray getArray(JsonObject jso, String key) {
        return jso.get(key).getAsJsonArray();
    }

    public static JsonObject getItem(JsonObject jso, String key, int index) {
        return jso.get(key).getAsJsonArray().get(index).getAsJsonObject();
    }

    public static boolean isArray(JsonObject jso, String key) {
        return jso.get(key).isJsonArray();
    }

    public static String getString(JsonObject jso, String key) {
        return jso.get(key).getAsString();
    }

    public static JsonObject newObject(String key, String value) {
        JsonObject jso = new JsonObject();
        jso.addProperty(key, value);
        return jso;
    }

    public static <T> T deserialize(String json, Class<T> classOfT) {
        return new Gson().fromJson(json, classOfT);
    }


}
