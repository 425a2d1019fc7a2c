package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

/** Stand-in for Google Analytics v1's GoogleAnalyticsTracker: logs every hit; sends nothing. */
public class GoogleAnalyticsTracker {
    private static GoogleAnalyticsTracker instance;
    private String accountId;

    private GoogleAnalyticsTracker() {
    }

    public static synchronized GoogleAnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new GoogleAnalyticsTracker();
        }
        return instance;
    }

    /**
     * The dispatch period and context are ignored here, unlike the real tracker, which dispatches
     * its stored hits on that period.
     */
    public void startNewSession(String accountId, int dispatchPeriodSeconds, Context context) {
        this.accountId = accountId;
        keep("session " + accountId);
    }

    public void trackPageView(String page) {
        keep("page " + accountId + " " + page);
    }

    public void trackEvent(String category, String action, String label, int value) {
        keep("event " + accountId + " " + category + " " + action + " " + label + " " + value);
    }

    private static void keep(String hit) {
        Log.d("GoogleAnalyticsTracker", hit);
    }
}
