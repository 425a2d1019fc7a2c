package com.facebook;

/** Stand-in for Facebook SDK 3.x's FacebookOperationCanceledException: the user cancelled. */
public class FacebookOperationCanceledException extends FacebookException {
    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
