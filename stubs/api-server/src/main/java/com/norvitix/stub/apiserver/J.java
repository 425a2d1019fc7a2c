package com.norvitix.stub.apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Part of the stand-in API server (see ApiServer). JSON helpers: objects from name/value pairs (every scalar as a
 * string, the way the app's parsers read them), and the {"Root":{"System":[…],"Data":[…]}}
 * envelope of every answer.
 */
final class J {

    /** An object from name, value pairs; null values are left out, lists become arrays. */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            put(o, (String) kv[i], kv[i + 1]);
        }
        return o;
    }

    static void put(JsonObject o, String key, Object v) {
        if (v == null) {
            return;
        }
        if (v instanceof JsonElement) {
            o.add(key, (JsonElement) v);
        } else if (v instanceof Collection) {
            o.add(key, arr((Collection<?>) v));
        } else if (v instanceof Boolean) {
            o.addProperty(key, ((Boolean) v) ? "1" : "0");
        } else {
            o.addProperty(key, String.valueOf(v));
        }
    }

    static JsonArray arr(Collection<?> items) {
        JsonArray a = new JsonArray();
        for (Object item : items) {
            if (item instanceof JsonElement) {
                a.add((JsonElement) item);
            } else {
                a.add(String.valueOf(item));
            }
        }
        return a;
    }

    /** {"Name": [items]}: a list container as the app's parsers read it. */
    static JsonObject list(String name, Collection<?> items) {
        return o(name, arr(items));
    }

    /** A string member, "" when missing or null. */
    static String s(JsonObject o, String key) {
        if (o == null) {
            return "";
        }
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static boolean b(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsBoolean();
    }

    static int i(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null ? 0 : e.getAsInt();
    }

    static double d(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null ? 0 : e.getAsDouble();
    }

    static List<String> strings(JsonObject o, String key) {
        List<String> out = new ArrayList<String>();
        JsonElement e = o == null ? null : o.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                out.add(item.getAsString());
            }
        }
        return out;
    }

    static List<JsonObject> objects(JsonObject o, String key) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        JsonElement e = o == null ? null : o.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                out.add(item.getAsJsonObject());
            }
        }
        return out;
    }

    /** Element i of a JSON array of strings, "" past its end. */
    static String at(JsonArray a, int i) {
        return a != null && i < a.size() ? a.get(i).getAsString() : "";
    }

    /** A successful answer: System carries Status 200, the method and the checksum. */
    static JsonObject ok(String method, String checksum, JsonObject data) {
        JsonObject system = o("Status", "200", "Check", method, "Checksum", checksum);
        return o("Root", o("System", one(system), "Data", one(data)));
    }

    /** An error answer: the error sits in Data[0].Errors[0].Error[0] (and in System), as ApiErrorManager reads it. */
    static JsonObject error(String method, String id, String description, JsonObject data) {
        JsonArray errors = one(o("Error", one(o("Id", id, "ErrorDescription", description))));
        JsonObject system = o("Status", "400", "Check", method, "Errors", errors);
        data.add("Errors", errors.deepCopy());
        return o("Root", o("System", one(system), "Data", one(data)));
    }

    static JsonArray one(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    /** The paging container: total, limit, count and page next to the page's items. */
    static JsonObject page(String itemName, List<JsonObject> all, Req q, int defaultPerPage) {
        int perPage = Math.max(1, q.num("per_page", defaultPerPage));
        int page = Math.max(1, q.num("page", 1));
        int from = Math.min(all.size(), (page - 1) * perPage);
        List<JsonObject> items = all.subList(from, Math.min(all.size(), from + perPage));
        return o("total", all.size(), "limit", perPage, "count", items.size(), "page", page, itemName, items);
    }
}
