/*
 * Covers the app's diagnostic hooks. Typing a hash command into the home page's search box either
 * opens ORNetworkLoggingActivity or throws ORNetworkLoggingException. The log screen's buttons
 * clear, toggle and mail what it recorded while AdvertorialListActivity loaded. Loading the same
 * list also feeds GoogleAnalytics.HITS and MobclickAgent.RECORDS, which the second test clears
 * first so only its own entries count. The caught crash is then passed to the default
 * uncaught-exception handler, which must write it to hockeyapp.log in the app's files folder.
 */
package com.norvitix.android.cn.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.Screens;
import com.norvitix.android.cn.TestApp;
import com.norvitix.android.cn.activity.index.IndexPageActivity;
import com.norvitix.android.cn.activity.restaurant.AdvertorialListActivity;
import com.norvitix.android.cn.logging.ORNetworkLoggingActivity;
import com.norvitix.android.cn.logging.ORNetworkLoggingException;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J36: the network log opened from the home page, analytics kept by their stand-ins, HockeyApp's log file. */
@RunWith(RobolectricTestRunner.class)
public class J36DiagnosticsTest {

    /** Types {@code text} into the home page's search box and presses Enter. */
    private static void type(Activity home, String text) {
        EditText box = (EditText) home.findViewById(R.id.what_to_eat);
        box.setText(text);
        // Only the key-down is sent, and the tests show the box acts on it without a key-up.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void logsNetworkCallsOnRequest() throws Exception {
        TestApp.ready();
        Activity home = Screens.start(IndexPageActivity.class);
        // #ajax is a command word, not a search; it opens the log screen.
        type(home, "#ajax");
        Intent logScreen = Screens.next(home);
        assertEquals(ORNetworkLoggingActivity.class.getName(), logScreen.getComponent().getClassName());
        Activity log = Screens.start(logScreen);
        // Clearing before switching logging on leaves the list empty, so any call found later
        // comes from the list loaded below.
        log.findViewById(R.id.loggingClearBtn).performClick();
        log.findViewById(R.id.loggingToggleButton).performClick();

        // Loading the news list makes the network call that should be logged.
        Screens.until(Screens.start(AdvertorialListActivity.class), "鼎香小笼开到北京");
        // The log screen is started again from the same intent, so it lists what was recorded
        // since logging was switched on.
        log = Screens.start(logScreen);
        ListView rows = (ListView) log.findViewById(R.id.loggingListView);
        List<String> calls = new ArrayList<String>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Each row is a map whose API entry holds the request text one parameter per line,
            // which is why the match below is wrapped in newlines.
            calls.add(((Map<?, ?>) rows.getAdapter().getItem(i)).get("API").toString());
        }
        assertTrue(calls.toString(), calls.toString().contains("\nmethod=or.hotnews.getlist\n"));
        // The mail button builds a mailto intent with the log as its body text.
        log.findViewById(R.id.loggingEmailBtn).performClick();
        Intent mail = Screens.next(log);
        assertEquals("mailto:mobile@mail.example", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("method=or.hotnews.getlist"));

        // Switched off and cleared, the log stays empty.
        log.findViewById(R.id.loggingToggleButton).performClick();
        // The second toggle switches logging off, then clearing empties what was already listed.
        log.findViewById(R.id.loggingClearBtn).performClick();
        Screens.until(Screens.start(AdvertorialListActivity.class), "鼎香小笼开到北京");
        // After another load the list is still empty, showing the toggle stopped recording.
        assertEquals(0, ((ListView) Screens.start(logScreen).findViewById(R.id.loggingListView)).getAdapter().getCount());
    }

    @Test
    public void keepsAnalyticsAndTheCrashLog() throws Exception {
        TestApp.ready();
        // Both lists are static and outlive a single test, so they are emptied before this test's
        // screen loads.
        GoogleAnalytics.HITS.clear();
        MobclickAgent.RECORDS.clear();
        Screens.until(Screens.start(AdvertorialListActivity.class), "鼎香小笼开到北京");
        // GAManager hands hits on from its own thread.
        Screens.waitFor(() -> GoogleAnalytics.HITS.size() >= 2, "two hits");
        assertTrue(MobclickAgent.RECORDS.toString(), MobclickAgent.RECORDS.contains("pageStart AdvertorialListActivity")
                && MobclickAgent.RECORDS.contains("event or_hotnews_getlist {}"));
        List<String> screens = new ArrayList<String>();
        // Locks the hit list while iterating, since the analytics thread may still add to it.
        synchronized (GoogleAnalytics.HITS) {
            for (Map<String, String> hit : GoogleAnalytics.HITS) {
                // A screen view is read by its screen name in &cd and an event by its action in
                // &ea, each as "type value".
                screens.add(hit.get("&t") + " " + hit.get("screenview".equals(hit.get("&t")) ? "&cd" : "&ea"));
            }
        }
        assertTrue(screens.toString(), screens.contains("screenview 21.Hotnews") && screens.contains("event or.hotnews.getlist"));

        // "#crash" typed on the home page throws; the crash reaches HockeyApp's log (reopened in this test's files folder).
        Activity home = Screens.start(IndexPageActivity.class);
        ORNetworkLoggingException crash = null;
        try {
            // The exception escapes from the key dispatch on the test thread, and the catch keeps
            // it as a value.
            type(home, "#crash");
        } catch (ORNetworkLoggingException e) {
            crash = e;
        }
        assertTrue(crash != null);
        // Hands the crash to the handler installed as the default, as an uncaught crash on this
        // thread would.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        String hockey = new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "hockeyapp.log").toPath()),
                StandardCharsets.UTF_8);
        // The log must hold both the crash heading and the exception's message naming the typed
        // command.
        assertTrue(hockey, hockey.contains("CRASH in thread") && hockey.contains("Testing Exception \"#crash\""));
    }
}
