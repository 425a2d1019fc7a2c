package com.norvitix.stub.apiserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in API server (see ApiServer). One API call: its parameters (from the query, a form body or multipart parts; a name given twice
 * keeps its last value), its uploaded files, and the server's own base address for the links it
 * hands out.
 */
final class Req {
    final Map<String, String> params = new LinkedHashMap<String, String>();
    final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
    final String base;

    Req(String base) {
        this.base = base;
    }

    /** The same call without the named parameters (files aside), for a part of it that another filter answers. */
    Req without(String... names) {
        Req copy = new Req(base);
        copy.params.putAll(params);
        for (String name : names) {
            copy.params.remove(name);
        }
        return copy;
    }

    String method() {
        return p("method");
    }

    /** A parameter, "" when absent. */
    String p(String name) {
        String v = params.get(name);
        return v == null ? "" : v.trim();
    }

    boolean has(String name) {
        return !p(name).isEmpty();
    }

    int num(String name, int fallback) {
        try {
            return Integer.parseInt(p(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    double dbl(String name) {
        try {
            return Double.parseDouble(p(name));
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** A comma-separated list parameter, without empty entries. */
    List<String> ids(String name) {
        List<String> out = new ArrayList<String>();
        for (String s : p(name).split(",")) {
            if (!s.trim().isEmpty()) {
                out.add(s.trim());
            }
        }
        return out;
    }
}
