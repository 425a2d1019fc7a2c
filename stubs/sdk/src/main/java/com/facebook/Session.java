package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norvitix.stubs.SignInAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Facebook SDK 3.x's Session (sign-in): opening it signs in the account the sns.account.* settings name and
 * holds the token made from its id; with none set the user cancels.
 */
public class Session {
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session activeSession;

    /** A request for more permissions; the stand-in grants them to a signed-in account. */
    public static final class NewPermissionsRequest {
        private final List<String> permissions;
        private StatusCallback callback;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }

        public final NewPermissionsRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    private SessionState state;
    private String accessToken;
    private final List<String> permissions = new ArrayList<String>();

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
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions,
            StatusCallback callback) {
        Session session = new Session();
        activeSession = session;
        Exception exception = null;
        if (SignInAccount.id() != null) {
            session.state = SessionState.OPENED;
            session.accessToken = SignInAccount.token();
            session.permissions.addAll(permissions);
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
        permissions.clear();
    }

    public final List<String> getPermissions() {
        return permissions;
    }

    /** Grants the asked permissions to an open session (a closed one fails); the callback hears it before this returns. */
    public final void requestNewPublishPermissions(NewPermissionsRequest request) {
        Exception exception = null;
        if (isOpened()) {
            permissions.addAll(request.permissions);
        } else {
            exception = new FacebookOperationCanceledException("Session is closed.");
        }
        if (request.callback != null) {
            request.callback.call(this, state, exception);
        }
    }

    /** The stand-in's sign-in shows no screen of its own, so no activity result is ever its own. */
    public final boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
