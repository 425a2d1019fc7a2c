package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdListener: hears how an ad request ended. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
