package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Stand-in for Google Analytics v4's GoogleAnalytics: its trackers keep every hit here and in the log; nothing is sent. */
public final class GoogleAnalytics {
    /** Every hit the trackers were given, oldest first. */
    public static final List<Map<String, String>> HITS = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    static void keep(Map<String, String> hit) {
        HITS.add(hit);
        Log.d("GoogleAnalytics", "hit " + hit);
    }
}
