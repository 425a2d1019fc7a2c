package com.norvitix.android.cn.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.gt.snssharinglibrary.util.StringUtil;
import com.norvitix.android.cn.NorvitixApp;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Singleton that runs Google+ sign-in and then fetches an OAuth token. Each sign-in call replaces
 * the single callback used for every result.
 */
public class GooglePlusManager {
    private final String TAG = "GooglePlusManager";
    /* Request code used to invoke sign in user interactions for Google+ */
    private static final int RC_GOOGLE_PLUS_SIGN_IN = 1080;
    /* Request code used to invoke authorization user interactions for Google+ */
    private static final int RC_GOOGLE_PLUS_AUTHORIZATION_PROCESS = 1081;
    /**
     * Created on the first call. There is no locking.
     */
    private static GooglePlusManager googlePlusManager;
    private Person currentPerson;
    private String currentPersonEmail;
    private GoogleApiClient mGoogleApiClient;
    private PendingIntent mSignInIntent;
    private GooglePlusLoginCallback googlePlusLoginCallback;
    /**
     * Set only while the recoverable-auth activity is open. onActivityResult clears it.
     */
    private WeakReference<Activity> weakActivity;
    /* Is there a ConnectionResult resolution in progress? */
    private static final int STATE_DEFAULT = 0;
    private static final int STATE_SIGN_IN = 1;
    private static final int STATE_IN_PROGRESS = 2;
    private int mSignInProgress;

    //instance
    public static GooglePlusManager getInstance() {
        if (googlePlusManager == null) {
            googlePlusManager = new GooglePlusManager();
        }
        return googlePlusManager;
    }

    private GoogleApiClient buildGoogleApiClient(final WeakReference<Activity> weakActivity) {
        GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {

            @Override
            public void onConnectionSuspended(int i) {
                // The connection to Google Play services was lost for some reason.
                // We call connect() to attempt to re-establish the connection or get a
                // ConnectionResult that we can attempt to resolve.
                mGoogleApiClient.connect();
            }

            @Override
            public void onConnected(Bundle bundle) {
                // Get user's information
                getProfileInformation(weakActivity);
            }
        };

        GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {

            @Override
            public void onConnectionFailed(ConnectionResult result) {
                // Failures are ignored while a resolution screen is open, so a second one is not
                // launched on top of it.
                if (mSignInProgress != STATE_IN_PROGRESS) {
                    mSignInIntent = result.getResolution();
                    if (mSignInProgress == STATE_SIGN_IN) {
                        // STATE_SIGN_IN indicates the user already clicked the sign in button
                        // so we should continue processing errors until the user is signed in
                        // or they click cancel.
                        resolveSignInError(weakActivity, result);
                    }
                }
            }
        };

        // With no live activity this returns null, and the caller then skips connect().
        if (weakActivity != null) {
            Activity activity = weakActivity.get();
            if (activity != null) {
                return new GoogleApiClient.Builder(activity)
                        .addConnectionCallbacks(connectionCallbacks)
                        .addOnConnectionFailedListener(connectionFailedListener)
                        .addApi(Plus.API, Plus.PlusOptions.builder().build())
                        .addScope(Plus.SCOPE_PLUS_LOGIN)
                        .build();
            }
        }
        return null;
    }

    //get google plus accessToken
    public void getGooglePlusAccessToken(final Activity originalActivity, final GooglePlusLoginCallback googlePlusLoginCallback) {
        // A null activity returns without any callback.
        if (originalActivity == null) return;
        WeakReference<Activity> weakActivity = new WeakReference<Activity>(originalActivity);
        if (weakActivity != null) {
            this.googlePlusLoginCallback = googlePlusLoginCallback;
            // We are not connected, so reset and connect
            this.currentPerson = null;
            this.currentPersonEmail = null;
            // Set before connecting so the first failure starts resolution instead of only being
            // stored.
            this.mSignInProgress = STATE_SIGN_IN;
            if (this.mGoogleApiClient != null) {
                this.mGoogleApiClient.disconnect();
            }
            this.mGoogleApiClient = buildGoogleApiClient(weakActivity);

            if (this.mGoogleApiClient != null) {
                this.mGoogleApiClient.connect();
            }
        }
    }

    //lifecycle method
    public void onCreate(Bundle savedInstanceState) {
        // Restore from our own instance state
        if (savedInstanceState != null) {
            // The key must match the one written in onSaveInstanceState.
            mSignInProgress = savedInstanceState.getInt("sign_in_progress", STATE_DEFAULT);
        }
    }

    //lifecycle method
    public void onSaveInstanceState(Bundle outState) {
        // Save current state to our own instance state
        outState.putInt("sign_in_progress", mSignInProgress);
    }

    //lifecycle method
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // mGoogleApiClient must already exist, which means getGooglePlusAccessToken was called
        // first. On cancel the state goes to DEFAULT, so the reconnect's failure is only stored
        // and not resolved again.
        switch (requestCode) {
            case RC_GOOGLE_PLUS_SIGN_IN:
                // Record user's choice
                if (resultCode == Activity.RESULT_OK) {
                    mSignInProgress = STATE_SIGN_IN;
                } else {
                    mSignInProgress = STATE_DEFAULT;
                }

                if (!mGoogleApiClient.isConnecting()) {
                    mGoogleApiClient.connect();
                }
                break;
            case RC_GOOGLE_PLUS_AUTHORIZATION_PROCESS:
                if (resultCode == Activity.RESULT_OK) {
                    // Retries the profile lookup and token fetch with the activity saved in
                    // onPostExecute. The activity is dropped afterwards either way.
                    getProfileInformation(weakActivity);
                } else {
                    if (googlePlusLoginCallback != null) {
                        googlePlusLoginCallback.onRetrieveAccessTokenFailed();
                    }
                }
                weakActivity = null;
                break;
            default:
                break;
        }
    }

    /* A helper method to resolve the current ConnectionResult error. */
    private void resolveSignInError(WeakReference<Activity> weakActivity, ConnectionResult result) {
        Activity activity = null;
        if (weakActivity != null) {
            activity = weakActivity.get();
        }
        // If the activity is gone, nothing happens and the state stays unchanged.
        if (activity == null) return;

        if (mSignInIntent != null) {
            // We have an intent which will allow our user to sign in or resolve an error.  For example if the user needs to select an account to sign in with, or if they need to consent to the permissions your app is requesting.
            try {
                // Send the pending intent that we stored on the most recent OnConnectionFailed callback.  This will allow the user to resolve the error currently preventing our connection to Google Play services.
                mSignInProgress = STATE_IN_PROGRESS;
                activity.startIntentSenderForResult(mSignInIntent.getIntentSender(), RC_GOOGLE_PLUS_SIGN_IN, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                // The intent was canceled before it was sent. Return to the default state and attempt to connect to get an updated ConnectionResult.
                mSignInProgress = STATE_SIGN_IN;
                mGoogleApiClient.connect();
            }
        } else {
            // No resolution intent is available, so return to the default state and report the error.
            mSignInProgress = STATE_DEFAULT;

            //general failure callback
            if (googlePlusLoginCallback != null) {
                googlePlusLoginCallback.onLoginError(result);
            }
        }
    }

    @SuppressLint("NewApi")
    private void getProfileInformation(WeakReference<Activity> weakActivity) {
        try {
            // Needs a connected client, because it is called from onConnected or after
            // authorization. Any exception is printed and reported as a person info failure.
            Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
            if (currentPerson != null) {
                String personName = currentPerson.getDisplayName();
                String personPhotoUrl = currentPerson.getImage().getUrl();
                String personGooglePlusProfile = currentPerson.getUrl();
                String email = Plus.AccountApi.getAccountName(mGoogleApiClient);
                this.currentPerson = currentPerson;
                this.currentPersonEmail = email;
                if (weakActivity != null) {
                    Activity activity = weakActivity.get();
                    if (activity != null) {
                        GetGooglePlusAccessTokenAsyncTask accessTokenAsynTask = new GetGooglePlusAccessTokenAsyncTask(weakActivity, email);
                        // From Honeycomb on, plain execute() runs tasks one after another. This
                        // asks for the thread pool instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            accessTokenAsynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object) null);
                        } else {
                            accessTokenAsynTask.execute((Object) null);
                        }
                    }
                }

            } else {
                Toast.makeText(NorvitixApp.getContext().getApplicationContext(), "Person information is null", Toast.LENGTH_LONG).show();
                if (googlePlusLoginCallback != null) {
                    googlePlusLoginCallback.onRetrievePersonInfoFailed();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (googlePlusLoginCallback != null) {
                googlePlusLoginCallback.onRetrievePersonInfoFailed();
            }
        }
    }

    public String getGeneralLoginFailedMessage(Resources res, ConnectionResult connectionResult) {
        if (res != null) {
            if (connectionResult != null) {
                int errorCode = connectionResult.getErrorCode();
                // The first string receives the error code as its format argument. Without a
                // result, a plain string is used. Null Resources gives an empty string.
                return String.format(res.getString(2131165973), errorCode);
            }
            return res.getString(2131165972);
        }
        return "";
    }

    /**
     * Inner class, so it reads the manager's callback and current person when it finishes.
     */
    private class GetGooglePlusAccessTokenAsyncTask extends AsyncTask<Object, Object, String> {
        private String email;
        private WeakReference<Activity> weakActivity;
        private Exception receivedException;

        public GetGooglePlusAccessTokenAsyncTask(WeakReference<Activity> weakActivity, String email) {
            this.weakActivity = weakActivity;
            this.email = email;
        }

        @Override
        protected String doInBackground(Object... arg0) {

            String sAccessToken = null;

            // UserRecoverableAuthException extends GoogleAuthException, so its catch must stay
            // ahead of the GoogleAuthException one.
            try {
                if (weakActivity != null) {
                    Activity activity = weakActivity.get();
                    if (activity != null) {
                        String serverClientId = "server:client_id:YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com:";
                        String permissionScopes = "api_scope:https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/userinfo.email";
                        // The result is one scope string that starts with
                        // "oauth2:server:client_id:" and ends with the two space-separated scope
                        // URLs after "api_scope:".
                        String allScopes = "oauth2:" + serverClientId + permissionScopes;
                        // Blocking network call, which is why it runs in doInBackground. If the
                        // activity is gone, the token stays null and ends as
                        // onRetrieveAccessTokenFailed.
                        sAccessToken = GoogleAuthUtil.getToken(activity, email, allScopes);
                    }
                }
            } catch (UserRecoverableAuthException e) {
                e.printStackTrace();
                receivedException = e;
            } catch (IOException e) {
                e.printStackTrace();
                receivedException = e;
            } catch (GoogleAuthException e) {
                e.printStackTrace();
                receivedException = e;
            }

            return sAccessToken;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (receivedException != null) {
                // A recoverable error opens the consent screen. The activity is stored on the
                // manager so onActivityResult can retry with it.
                if (receivedException instanceof UserRecoverableAuthException) {
                    Activity activity = weakActivity.get();
                    if (activity != null) {
                        GooglePlusManager.this.weakActivity = weakActivity;
                        activity.startActivityForResult(((UserRecoverableAuthException) receivedException).getIntent(), RC_GOOGLE_PLUS_AUTHORIZATION_PROCESS);

                        //to resume while returned from auxiliary activity
                    }
                } else {
                    if (googlePlusLoginCallback != null) {
                        googlePlusLoginCallback.onRetrieveAccessTokenFailed();
                    }
                }
            } else {
                // A null or empty token with no exception counts as a failed token fetch.
                if (!StringUtil.isStringEmpty(result)) {
                    //SUCCESS - return OAuth Token
                    if (googlePlusLoginCallback != null) {
                        googlePlusLoginCallback.onLoginSuccess(result, currentPerson, currentPersonEmail);
                    }
                } else {
                    //Failed to retrieve oauth token
                    if (googlePlusLoginCallback != null) {
                        googlePlusLoginCallback.onRetrieveAccessTokenFailed();
                    }
                }
            }
        }
    }

    //callback
    public interface GooglePlusLoginCallback {
        /**
         * Receives the person and email captured in getProfileInformation before the token was
         * requested.
         */
        public abstract void onLoginSuccess(String accessToken, Person person, String email);

        public abstract void onLoginError(ConnectionResult connectionResult);

        public abstract void onRetrievePersonInfoFailed();

        public abstract void onRetrieveAccessTokenFailed();

    }
}
