package com.norvitix.stub.apiserver;

import com.google.gson.JsonObject;

/** Part of the stand-in API server (see ApiServer). An API error: the server answers it in the envelope's Errors, with the data given. */
final class Fail extends RuntimeException {
    final String id;
    final JsonObject data;

    Fail(String id, String description, JsonObject data) {
        super(description);
        this.id = id;
        this.data = data == null ? new JsonObject() : data;
    }

    Fail(String id, String description) {
        this(id, description, null);
    }
}
