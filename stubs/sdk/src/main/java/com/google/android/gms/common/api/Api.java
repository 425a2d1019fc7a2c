package com.google.android.gms.common.api;

/** Stand-in for Play services' Api: names a service a GoogleApiClient asks for. */
public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
