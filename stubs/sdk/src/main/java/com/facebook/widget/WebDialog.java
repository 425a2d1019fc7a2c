package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

/**
 * Stand-in for Facebook SDK 3.x's WebDialog (sharing): showing a feed dialog posts its parameters for an open session,
 * logs them and reports the post id; with no open session the user cancels. Nothing is sent.
 */
public class WebDialog extends Dialog {
    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    /** How many feed posts there have been: the post ids count them. */
    private static int posts;

    private final Session session;
    private final Bundle parameters;
    private final OnCompleteListener listener;

    private WebDialog(Context context, Session session, Bundle parameters, OnCompleteListener listener) {
        super(context);
        this.session = session;
        this.parameters = parameters;
        this.listener = listener;
    }

    @Override
    public void show() {
        Bundle values = null;
        FacebookException error = null;
        if (session != null && session.isOpened()) {
            Log.d("Facebook", "feed post " + parameters);
            values = new Bundle();
            values.putString("post_id", "post-" + ++posts);
        } else {
            error = new FacebookOperationCanceledException("User canceled the dialog.");
        }
        if (listener != null) {
            listener.onComplete(values, error);
        }
    }

    public static class FeedDialogBuilder {
        private final Context context;
        private final Session session;
        private final Bundle parameters;
        private OnCompleteListener listener;

        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            this.context = context;
            this.session = session;
            this.parameters = parameters;
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, session, parameters, listener);
        }
    }
}
