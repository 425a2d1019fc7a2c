package com.google.android.gms.common;

import android.os.Bundle;

/** Stand-in for Play services' GooglePlayServicesClient: the listener types of the old Play clients. */
public interface GooglePlayServicesClient {
    interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
