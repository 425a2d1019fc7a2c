package com.facebook;

import android.util.Log;

import com.facebook.model.GraphUser;
import com.norvitix.stubs.SignInAccount;

/**
 * Stand-in for Facebook SDK 3.x's Request (sign-in): "me" answers with the signed-in account's profile; a status update
 * is logged, and nothing is posted.
 */
public class Request {
    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface Callback {
        void onCompleted(Response response);
    }

    private final Runnable work;

    private Request(Runnable work) {
        this.work = work;
    }

    public static Request newMeRequest(final Session session, final GraphUserCallback callback) {
        return new Request(new Runnable() {
            @Override
            public void run() {
                GraphUser user = session != null && session.isOpened() ? new GraphUser(SignInAccount.id(), SignInAccount.name(), SignInAccount.email()) : null;
                callback.onCompleted(user, new Response());
            }
        });
    }

    public static Request newStatusUpdateRequest(Session session, final String message, final Callback callback) {
        return new Request(new Runnable() {
            @Override
            public void run() {
                Log.d("Facebook", "status update " + message);
                if (callback != null) {
                    callback.onCompleted(new Response());
                }
            }
        });
    }

    /** Runs the request; the callback hears the answer before this returns. */
    public void executeAsync() {
        work.run();
    }
}
