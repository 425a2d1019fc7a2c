package com.norvitix.android.cn.jobs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.Screens;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Steps of the coupon and bookmark job tests, with the lifecycle a device gives: a screen the app asks for is started
 * (with window focus) over the one that asked, which pauses; a finished screen hands its result back to the screen that
 * waits for it, which resumes. Also signs in on a login page the app opened.
 */
final class CouponSteps {
    private static final Map<Activity, ActivityController<? extends Activity>> SCREENS = new HashMap<>();
    private static final Map<Activity, Activity> CALLERS = new HashMap<Activity, Activity>();

    private CouponSteps() {
    }

    static void idle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, intent).setup().visible().windowFocusChanged(true);
        SCREENS.put(screen.get(), screen);
        return screen.get();
    }

    /** The first screen of a job, opened with the intent the app sends to it. */
    static Activity start(Class<? extends Activity> cls, String... extras) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return start(intent);
    }

    /** Starts the screen the app last asked for (older requests are dropped), with extra name, value pairs the device adds. */
    static Activity open(Activity caller, String... extras) throws Exception {
        ShadowActivity shadow = Shadows.shadowOf(caller);
        ShadowActivity.IntentForResult forResult = null;
        for (ShadowActivity.IntentForResult r; (r = shadow.getNextStartedActivityForResult()) != null;) {
            forResult = r;
        }
        Intent last = null;
        for (Intent i; (i = shadow.getNextStartedActivity()) != null;) {
            last = i;
        }
        if (last == null) {
            throw new AssertionError("nothing started from " + Screens.texts(caller));
        }
        for (int i = 0; i + 1 < extras.length; i += 2) {
            last.putExtra(extras[i], extras[i + 1]);
        }
        if (SCREENS.containsKey(caller) && !caller.isFinishing()) {
            SCREENS.get(caller).pause();
        }
        Activity a = start(last);
        if (forResult != null && forResult.intent.filterEquals(last)) {
            CALLERS.put(a, caller);
        }
        return a;
    }

    /** A screen that has finished: its result goes to the screen that started it (for one), which resumes; returns that screen. */
    static Activity back(Activity finished) throws Exception {
        if (!finished.isFinishing()) {
            throw new AssertionError(finished.getClass().getSimpleName() + " is still open: " + Screens.texts(finished));
        }
        Activity caller = CALLERS.remove(finished);
        ActivityController<? extends Activity> screen = SCREENS.remove(finished);
        screen.pause();
        ShadowActivity shadow = Shadows.shadowOf(finished);
        if (caller != null) {
            Shadows.shadowOf(caller).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
            if (SCREENS.containsKey(caller) && !caller.isFinishing()) {
                SCREENS.get(caller).resume();
            }
        }
        screen.stop().destroy();
        return caller;
    }

    /** Taps a popup's OK (the popup the screen opened last) and hands its answer back; returns the popup's texts. */
    static String ok(Activity screen) throws Exception {
        Activity popup = open(screen);
        String message = Screens.texts(popup).toString();
        popup.findViewById(R.id.text_ok).performClick();
        back(popup);
        return message;
    }

    /** Signs in on the login page the screen opened, and hands the page's result back to the screen. */
    static void signIn(Activity screen, String user, String password) throws Exception {
        Activity login = open(screen);
        ((EditText) login.findViewById(R.id.username_edittext)).setText(user);
        ((EditText) login.findViewById(R.id.pw_edittext)).setText(password);
        login.findViewById(R.id.submit_btn).performClick();
        for (long end = System.currentTimeMillis() + 10000; Shadows.shadowOf(login).peekNextStartedActivityForResult() == null;) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(user + " was not signed in: " + Screens.texts(login));
            }
            idle(50);
        }
        ok(login);
        back(login);
    }

    /** Scrolls a list to its last row, as a user's fling ends there. */
    static void scrollToTheEnd(ListView rows) throws Exception {
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(rows, "mOnScrollListener");
        scroll.onScroll(rows, 0, rows.getAdapter().getCount(), rows.getAdapter().getCount());
        scroll.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idle(1500);
    }
}
