package com.google.android.gms.ads.doubleclick;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Google DFP's PublisherAdRequest (an ad service): keeps the targeting extras it is built with. */
public final class PublisherAdRequest {
    /** The ad server had no ad for the request. */
    public static final int ERROR_CODE_NO_FILL = 3;

    final List<AdMobExtras> extras;

    private PublisherAdRequest(List<AdMobExtras> extras) {
        this.extras = extras;
    }

    public static final class Builder {
        private final List<AdMobExtras> extras = new ArrayList<AdMobExtras>();

        public Builder addNetworkExtras(AdMobExtras networkExtras) {
            extras.add(networkExtras);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(new ArrayList<AdMobExtras>(extras));
        }
    }
}
