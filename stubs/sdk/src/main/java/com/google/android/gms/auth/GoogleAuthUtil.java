package com.google.android.gms.auth;

import android.content.Context;

import com.norvitix.stubs.SignInAccount;

import java.io.IOException;

/** Stand-in for Play services' GoogleAuthUtil (sign-in): hands back the token of the account the settings name. */
public final class GoogleAuthUtil {
    /** The token made from the account's id; an account that isn't the signed-in one has none. */
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (accountName == null || !accountName.equals(SignInAccount.id())) {
            throw new GoogleAuthException("BadUsername");
        }
        return SignInAccount.token();
    }
}
