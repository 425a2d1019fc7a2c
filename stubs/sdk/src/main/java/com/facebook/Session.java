package com.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.norvitix.stubs.SignInAccount;

/**
 * Stand-in for Facebook SDK 3.x's Session (sign-in): opening it signs in the account the sns.account.* settings name and
 * holds the token made from its id; with none set the user cancels.
 */
public class Session {
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session activeSession;

    private SessionState state;
    private String accessToken;

    private Session() {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    /** Keeps the session's state and token in the bundle; a null session keeps nothing. */
    public static void saveSession(Session session, Bundle bundle) {
        if (session != null && bundle != null) {
            bundle.putString("com.facebook.Session.state", session.state.name());
            bundle.putString("com.facebook.Session.token", session.accessToken);
        }
    }

    /** Signs in and makes the new session the active one; the callback hears the outcome before this returns. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session();
        activeSession = session;
        Exception exception = null;
        if (SignInAccount.id() != null) {
            session.state = SessionState.OPENED;
            session.accessToken = SignInAccount.token();
        } else {
            session.state = SessionState.CLOSED_LOGIN_FAILED;
            exception = new FacebookOperationCanceledException("User canceled log in.");
        }
        if (callback != null) {
            callback.call(session, session.state, exception);
        }
        return session;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void closeAndClearTokenInformation() {
        state = SessionState.CLOSED;
        accessToken = null;
    }
}
