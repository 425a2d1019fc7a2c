package com.google.android.gms.gcm;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

/** Stand-in for GCM's GoogleCloudMessaging (push): registration hands back an id for this app and sender; nothing is sent. */
public class GoogleCloudMessaging {
    private static GoogleCloudMessaging instance;
    private final String packageName;

    private GoogleCloudMessaging(Context context) {
        packageName = context.getPackageName();
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context.getApplicationContext());
        }
        return instance;
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0) {
            throw new IOException("MISSING_SENDER");
        }
        // The library gets the registration id from GCM's servers; here it is built locally from
        // the package and sender ids.
        String id = "gcm-" + packageName + "-" + String.join("-", senderIds);
        Log.d("GCM", "registered " + id);
        return id;
    }
}
