package com.facebook;

/** Stand-in for Facebook SDK 3.x's SessionState. */
public enum SessionState {
    OPENED,
    CLOSED_LOGIN_FAILED,
    CLOSED
}
