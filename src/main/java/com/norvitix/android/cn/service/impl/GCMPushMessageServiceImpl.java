/*
 * Registers the device for Google Cloud Messaging and caches the resulting registration id in
 * shared preferences. registerPushService first reads the cached id, which is reused only if it
 * was stored under the current app version code and its stored expiry time has not passed. A
 * usable id goes to the callback at once. Otherwise an AsyncTask checks Play services, runs the
 * blocking GCM register call on a background thread, saves the id with its version and expiry, and
 * reports it on the main thread. One shared instance holds the callback and the
 * GoogleCloudMessaging client.
 */
package com.norvitix.android.cn.service.impl;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.gt.snssharinglibrary.util.StringUtil;
import com.norvitix.android.cn.NorvitixApp;
import com.norvitix.android.cn.pojo.GCMRegisterInformation;
import com.norvitix.android.cn.service.PushMessageService;
import com.norvitix.android.cn.service.callback.PushMessgaeServiceCallback;
import com.norvitix.android.cn.util.LogController;

import java.sql.Timestamp;

public class GCMPushMessageServiceImpl implements PushMessageService {

    private static GCMPushMessageServiceImpl gcmPushMessageServiceImpl;

    /**
     * May be null, in which case a new id is only cached and not reported.
     */
    private PushMessgaeServiceCallback callback;

    private GCMPushMessageServiceImpl() {

    }


    /**
     * Created on the first background registration and reused by later ones.
     */
    private GoogleCloudMessaging gcm;


    public static GCMPushMessageServiceImpl getInstance() {
        if (gcmPushMessageServiceImpl == null) {
            gcmPushMessageServiceImpl = new GCMPushMessageServiceImpl();
        }
        return gcmPushMessageServiceImpl;
    }

    @Override
    public void setCallback(PushMessgaeServiceCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean registerPushService(Object registerInformationObject) {

        // Stays false for any argument that is not a GCMRegisterInformation; true means
        // registration was started or a cached id was used, not that a new id was obtained.
        boolean isSuccessed = false;
        if (registerInformationObject instanceof GCMRegisterInformation) {

            GCMRegisterInformation gcmRegisterInformation = (GCMRegisterInformation) registerInformationObject;
            final Context context = gcmRegisterInformation.getContext();
            final String senderId = gcmRegisterInformation.getSenderId();
            LogController.log("registering device (senderId = " + senderId + ")");
            // Empty when nothing is cached, when the version code has changed, or when the expiry
            // time has passed.
            String coachRegid = getRegistrationId(context);
            if (StringUtil.isStringEmpty(coachRegid)) {

                // register() blocks on the network, so it runs in doInBackground; onPostExecute
                // then delivers the result on the UI thread.
                new AsyncTask<String, Void, String>() {

                    @Override
                    protected String doInBackground(String... arg0) {
                        // Stays null if Play services is unavailable or registration throws, and
                        // onPostExecute then skips the callback.
                        String regid = null;
                        try {
                            boolean playServiceApkAvaliable = checkPlayServices(context);

                            if (playServiceApkAvaliable) {
                                if (gcm == null) {
                                    gcm = GoogleCloudMessaging.getInstance(context);
                                }
                                regid = gcm.register(senderId);
                                LogController.log("Device registered, registration id=" + regid);
                                // Caches the id only after register returns, so a thrown exception
                                // leaves the stored values unchanged.
                                setRegistrationId(context, regid);
                            }

                        } catch (Exception ex) {
                            LogController.log(("Error :" + ex.getMessage()));
                        }
                        return regid;
                    }

                    @Override
                    protected void onPostExecute(String msg) {

                        // A null or empty id skips the callback, so the listener never receives a
                        // failed registration.
                        if (callback != null && !StringUtil.isStringEmpty(msg)) {
                            callback.onRegistered(msg);
                        }
                    }

                    private void setRegistrationId(Context context, String regId) {
                        final SharedPreferences prefs = getGCMPreferences(context);
                        // getRegistrationId compares against the version code saved here, so a
                        // build with a different code forces a new registration.
                        int appVersion = getAppVersion(context);
                        LogController.log("Saving regId on app version " + appVersion);

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("registration_id", regId);
                        editor.putInt("appVersion", appVersion);

                        // registration expires after 7 days
                        long expirationTime = System.currentTimeMillis() + 604800000L;

                        LogController.log("Setting registration expiry time to " + new Timestamp(expirationTime));
                        editor.putLong("onServerExpirationTimeMs", expirationTime);
                        // commit writes synchronously; this method is only called from
                        // doInBackground.
                        editor.commit();
                    }


                }.execute(null, null, null);
            } else {
                if (callback != null) {
                    // A cached id is reported synchronously on the calling thread, before
                    // registerPushService returns.
                    this.callback.onRegistered(coachRegid);
                }
            }


            isSuccessed = true;
        }

        return isSuccessed;
    }


    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices(Context context) {
        // A result that is not recoverable finishes the Activity passed as context instead of
        // showing a dialog; both failure cases return false, so registration is skipped.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity) context, 9000).show();
            } else {
                ((Activity) context).finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Gets the current registration id for application on GCM service, if there
     * is one. Otherwise, returns an empty string.
     *
     * @param context application's context.
     * @return registration id, or empty string if there is no existing
     * registration id.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString("registration_id", "");

        if (registrationId.length() == 0) {
            LogController.log("Registration not found.");
            return "";
        }
        // check if app was updated or the registration expired
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);

        // Example: an id stored under version code 5 is discarded after an update to 6 because the
        // codes differ. A missing appVersion defaults to Integer.MIN_VALUE, which never matches a
        // real version code.
        int currentVersion = getAppVersion(context);

        if (registeredVersion != currentVersion || isRegistrationExpired(context)) {
            LogController.log("App version changed or registration expired.");
            return "";
        }
        return registrationId;
    }

    /**
     * Gets the application's SharedPrefs from NorviTix application side.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        // Always uses NorvitixApp's preferences file, named after this class, whatever context is
        // passed.
        return NorvitixApp.getNorvitixApp().getSharedPreferences(GCMPushMessageServiceImpl.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * Turns the checked NameNotFoundException into a RuntimeException, so callers need no
     * handling.
     */
    private static int getAppVersion(Context context) {
        try {
            final PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Checks if the registration has expired.
     *
     * @return true if the registration has expired.
     */
    private boolean isRegistrationExpired(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        // A missing expiry defaults to -1, which is always in the past, so an id with no stored
        // expiry counts as expired.
        long expirationTime = prefs.getLong("onServerExpirationTimeMs", -1);
        return System.currentTimeMillis() > expirationTime;
    }


}
