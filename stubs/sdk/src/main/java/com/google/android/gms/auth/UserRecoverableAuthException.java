package com.google.android.gms.auth;

import android.content.Intent;

/**
 * Stand-in for Play services' UserRecoverableAuthException: a token needs the user's consent on a screen. The stand-in's
 * tokens need none, so it is never thrown.
 */
public class UserRecoverableAuthException extends GoogleAuthException {
    private UserRecoverableAuthException() {
        super(null);
    }

    public Intent getIntent() {
        return null;
    }
}
