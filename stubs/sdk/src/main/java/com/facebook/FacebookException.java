package com.facebook;

/** Stand-in for Facebook SDK 3.x's FacebookException (unchecked, as in the SDK). */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
