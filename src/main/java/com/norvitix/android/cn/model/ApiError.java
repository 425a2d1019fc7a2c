package com.norvitix.android.cn.model;

/**
 * The first error of an API answer: its ErrorDescription and Id.
 */
public class ApiError {

    private String description;
    private String id;

    public ApiError(String description, String id) {
        this.description = description;
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }
}
