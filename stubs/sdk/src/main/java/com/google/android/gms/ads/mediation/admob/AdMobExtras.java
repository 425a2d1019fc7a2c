package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

/** Stand-in for Google Mobile Ads' AdMobExtras: targeting values sent with an ad request. */
public final class AdMobExtras {
    private final Bundle extras;

    public AdMobExtras(Bundle extras) {
        this.extras = new Bundle(extras);
    }

    @Override
    public String toString() {
        return extras.toString();
    }
}
