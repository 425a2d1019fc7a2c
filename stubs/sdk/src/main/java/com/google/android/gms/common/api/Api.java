package com.google.android.gms.common.api;

/** Stand-in for Play services' Api: a service a GoogleApiClient asks for (the stand-in client needs none). */
public final class Api {
}
