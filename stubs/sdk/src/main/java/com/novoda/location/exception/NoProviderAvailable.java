package com.novoda.location.exception;

/** Stand-in for Novocation's NoProviderAvailable: no location provider is enabled. */
public class NoProviderAvailable extends Exception {
    public NoProviderAvailable() {
        super("No location provider is enabled");
    }
}
