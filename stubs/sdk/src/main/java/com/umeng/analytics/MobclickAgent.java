package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Stand-in for Umeng's MobclickAgent (analytics): keeps every record in memory and in the log; sends nothing. */
public final class MobclickAgent {
    /** Every record, oldest first, as "resume|pause|pageStart|pageEnd|event|activityDurationTrack ...". */
    public static final List<String> RECORDS = Collections.synchronizedList(new ArrayList<String>());

    public static void openActivityDurationTrack(boolean open) {
        keep("activityDurationTrack " + open);
    }

    public static void onResume(Context context) {
        keep("resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        keep("pause " + context.getClass().getSimpleName());
    }

    public static void onPageStart(String page) {
        keep("pageStart " + page);
    }

    public static void onPageEnd(String page) {
        keep("pageEnd " + page);
    }

    /**
     * The context is ignored here, while Umeng's agent uses it to store and send the event.
     */
    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        keep("event " + eventId + " " + attributes);
    }

    private static void keep(String record) {
        RECORDS.add(record);
        Log.d("MobclickAgent", record);
    }
}
