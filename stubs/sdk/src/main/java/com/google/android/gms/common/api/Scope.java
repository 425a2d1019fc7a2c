package com.google.android.gms.common.api;

/** Stand-in for Play services' Scope: an OAuth scope a GoogleApiClient asks for (the stand-in client needs none). */
public final class Scope {
}
