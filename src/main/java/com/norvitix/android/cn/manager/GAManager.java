/*
 * Sends analytics hits to Google Analytics, and to Umeng when Constants.REGION is "cn", without
 * doing the network work on the caller's thread. The public methods check the context and build
 * the label on the caller's thread. They then put Runnables on a blocking queue. One
 * TrackerThread, started when the singleton is constructed, takes those Runnables and runs them
 * one at a time in queue order. The GA tracker is created lazily on the first submit and shared by
 * all queued tasks. addRegionCode is a separate helper that prefixes a tracking name with a
 * language or region code.
 */
package com.norvitix.android.cn.manager;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.util.DeviceUtil;
import com.norvitix.android.cn.util.LogController;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class GAManager {

    /**
     * Created when the class is initialised, so the worker thread starts as soon as GAManager is
     * first used.
     */
    private static GAManager instance = new GAManager();

    // enum
    private enum TRACK_TYPE {
        SEND_EVENT, SEND_VIEW
    };

    /////// Private members
    ////// Constants
    private final String GA_TRACKER_ID = "UA-00000000-1", GA_TRACKER_ID_CN = "UA-00000000-2";

    ////// Variables
    private Tracker tracker;
    /**
     * When false, queueToTrackerThreadIfEnabled silently drops every task, so nothing is sent to
     * either service.
     */
    private boolean gaEnabled = true;

    ////// Thread Variables
    private final LinkedBlockingQueue<Runnable> trackerQueue = new LinkedBlockingQueue<Runnable>();
    private TrackerThread trackerThread;
    /**
     * Held while a task is added to the queue.
     */
    private Object lock = new Object();

    /////// Instance Methods
    private GAManager() {
        if( trackerThread == null ) {
            trackerThread = new TrackerThread();
            trackerThread.start();
        }
    }

    public static GAManager getInstance() {
        return instance;
    }

    /////// Helper methods
    private void logCat(String log) {
        LogController.log("GaManager >>> " + log);
    }

    ////// Public methods
    public void trackEvent(final Context context, final String categoryName, final String actionName,
                           final HashMap<String, String> detailDict) {
        // GA is queued first, then Umeng with every literal dot in the action turned into an
        // underscore, so "Search.Click" becomes "Search_Click".
        submitToGA(context, categoryName, actionName, detailDict, TRACK_TYPE.SEND_EVENT);
        if (Constants.REGION.equals("cn")) {
            submitToUMeng(context, actionName.replace(".", "_"), detailDict);
        }
    }

    public void sendView(final Context context, final String categoryName, final String actionName,
                         final HashMap<String, String> detailDict) {
        // Views go only to GA; Umeng gets nothing here.
        submitToGA(context, categoryName, actionName, detailDict, TRACK_TYPE.SEND_VIEW);
    }

    ////// Private methods
    private void submitToUMeng(final Context context, final String actionName, final HashMap<String, String> detailDict) {
        // A null context is logged and the hit is dropped, not queued.
        if (context == null) {
            Log.e("GaManager", "Context cannot be null");
            return;
        }

        queueToTrackerThreadIfEnabled(new Runnable() {
            @Override
            public void run() {
                MobclickAgent.onEvent(context, actionName, detailDict);
            }
        });
    }

    private void submitToGA(final Context context, final String categoryName,
                            final String actionName, final HashMap<String, String> detailDict, final TRACK_TYPE trackType) {
        if (context == null) {
            Log.e("GaManager", "Context cannot be null");
            return;
        }

        // The tracker is built on the caller's thread the first time, with the ID chosen by
        // region. Queued tasks read this field later on the worker thread.
        if (tracker == null) {
            if (Constants.REGION.equals("cn")) {
                tracker = GoogleAnalytics.getInstance(context).newTracker(GA_TRACKER_ID_CN);
            } else {
                tracker = GoogleAnalytics.getInstance(context).newTracker(GA_TRACKER_ID);
            }
        }

        String detailString = "";
        // detailDict must not be null, because entrySet is called on it directly.
        Iterator<Map.Entry<String, String>> iter = detailDict.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String,String> entry = iter.next();
            String key = entry.getKey();
            String detail = entry.getValue();

            // Entries with null or empty values leave no trace in the label.
            if (detail != null && detail.length() > 0) {

                // A Filter value is a query string that is reformatted.
                // "district_id=3&keyword=abc" becomes "district_id:3, keyword:abc", and then
                // "DistID:3, Keywords:abc".
                if (!key.equals("Filter")) {
                    detailString = detailString + key + ":" + detail + ", ";
                } else {
                    detail = detail.replaceAll("=", ":").replaceAll("&",
                            ", ");
                    detail = changeToGAManagerString(detail);
                    detailString = detailString + detail + ", ";
                }
            }
        }

        String version = DeviceUtil.getVersionName(context);
        String lang = SettingManager.getCurrentLanguage();

        // The label ends with a trailing separator before "Lang", which has no colon. With entry
        // Screen=Home, language en and version name v, this gives "{Screen:Home, Langen, Ver:v}".
        final String detail = "{" + detailString + "Lang" + lang + ", Ver:"
                + version + "}";

        queueToTrackerThreadIfEnabled(new Runnable() {
            @Override
            public void run() {
                logCat("GA Log begin >>>>>>>>>>>> GA_DEBUG false");
                logCat("GA Catogry = "+categoryName);
                logCat("GA Action = "+actionName);
                logCat("GA Detail = "+detail);

                // A view hit uses actionName as the screen name and sends neither the category nor
                // the label. An event hit carries category, action and the built label.
                if (trackType.equals(TRACK_TYPE.SEND_VIEW)) {
                    logCat("GA send type = "+"sendView "+actionName);
                    tracker.setScreenName(actionName);
                    tracker.send(new HitBuilders.AppViewBuilder().build());
                } else {
                    logCat("GA send type = "+"sendEvent");
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory(categoryName)
                            .setAction(actionName)
                            .setLabel(detail)
                            .build());
                }
            }
        });
    }

    /**
     * English always gives "EN" whatever the region. Otherwise region "0", "1" and "2" map to HK,
     * MO and SZ, so region "2" with "Search" gives "SZSearch".
     */
    public String addRegionCode(String currentTrackName) {
        String regionId = SettingManager.getCurrentRegion();
        String trackHeader = null;

        if (SettingManager.getCurrentLanguage().equals("en"))
            trackHeader = "EN";
        else {
            // cn
            try {
                switch (Integer.valueOf(regionId)) {
                    case (0):
                        trackHeader = "HK";
                        break;
                    case (1):
                        trackHeader = "MO";
                        break;
                    case (2):
                        trackHeader = "SZ";
                        break;
                    default:
                        // Other numeric ids are used as text, so region "7" gives "7Search".
                        trackHeader = "" + regionId;
                }
            } catch (Exception e) {
                e.printStackTrace();
                trackHeader = "HK"; // default
            }
        }

        trackHeader += currentTrackName;

        return trackHeader;
    }

    /**
     * Each pattern is a regular expression matched anywhere in the string, so matching text inside
     * values is renamed too.
     */
    private String changeToGAManagerString(String string) {
        string = string.replaceAll("district_id", "DistID");
        string = string.replaceAll("landmark_id", "LndID");
        string = string.replaceAll("cuisine_id", "CsnID");
        string = string.replaceAll("dish_id", "DishID");
        string = string.replaceAll("amenity_id", "AmtID");
        string = string.replaceAll("price_range_id", "Price");
        string = string.replaceAll("keyword", "Keywords");
        string = string.replaceAll("search_type", "SchTp");

        return string;
    }

    private void queueToTrackerThreadIfEnabled(Runnable r) {
        if (gaEnabled) {
            synchronized (lock) {
                trackerQueue.add(r);
            }
        }
    }

    ///////// Threads
    private class TrackerThread extends Thread {

        TrackerThread() {
            super("TrackerThread");
        }

        @Override
        public void run() {
            // The loop never exits. An interrupt is only logged and the thread goes back to
            // waiting on the queue.
            while (true) {
                try {
                    // blocks on q.take() until a task is available
                    Runnable r = trackerQueue.take();
                    r.run();
                } catch (InterruptedException e) {
                    Log.i("GaManager", e.toString());
                }
            }
        }
    }
}
