package com.norvitix.android.cn.jobs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.Screens;
import com.norvitix.android.cn.activity.overview.OverviewViewActivity;
import com.norvitix.android.cn.activity.setting.WelcomeActivity;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.manager.SettingManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** What the restaurant detail tests share: the page opened as a screen opens it, taps on texts, the activity a tap starts, a login on the way. */
final class DetailScreens {
    private DetailScreens() {
    }

    /** The detail page of one restaurant as the chart list opens it (no list), loaded. */
    static OverviewViewActivity detail(String poiId, String title) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), OverviewViewActivity.class)
                .putExtra("poiId", poiId).putExtra("title", title).putExtra("isFromList", false);
        return (OverviewViewActivity) Screens.follow(Screens.start(i), 1500);
    }

    /** The cities' table (area codes) as CitySelection stores it from or.server.getconfig. */
    static void regions() throws Exception {
        final String[] reply = new String[1];
        SettingManager.getRegionSelectionWithCallback(new ORAPITaskCallback() {
            public void onPostExecuteCallback(String result) {
                reply[0] = result;
            }

            public void onResultFail(Object o) {
            }
        }, false, null);
        for (long end = System.currentTimeMillis() + 5000; reply[0] == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        SettingManager.getRegionListFromJSONString(reply[0], true);
        for (long end = System.currentTimeMillis() + 5000; SettingManager.getAreaCodeFromDb("1") == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The shown text view whose text holds {@code text}, or null. */
    static TextView text(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = text(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** A finger's tap on the view: down and up in place, as the cells that read touches need. */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 2, 2, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the clickable row that shows {@code text}. */
    static void tap(Activity a, String text) {
        View v = text(a.getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("no " + text + " in " + Screens.texts(a));
        while (!v.isClickable()) v = (View) v.getParent();
        tap(v);
    }

    /** The activity the last tap asked for; those asked for before it are dropped. */
    static Intent started(Activity a) {
        Intent last = Shadows.shadowOf(a).getNextStartedActivity();
        if (last == null) throw new AssertionError("nothing started from " + Screens.texts(a));
        while (Shadows.shadowOf(a).getNextStartedActivity() != null) {
        }
        return last;
    }

    /** Taps a control that needs a login: signs in on the login page the app opens, as a user does, and hands that page's result back. */
    static void signedIn(Activity from, View control, String user, String password) throws Exception {
        ResultScreens screens = new ResultScreens();
        Activity welcome = screens.open(from, control);
        if (!(welcome instanceof WelcomeActivity)) throw new AssertionError("no login page but " + welcome);
        ((EditText) welcome.findViewById(R.id.username_edittext)).setText(user);
        ((EditText) welcome.findViewById(R.id.pw_edittext)).setText(password);
        ResultScreens login = new ResultScreens();
        Activity done = login.open(welcome, welcome.findViewById(R.id.submit_btn));
        done.findViewById(R.id.text_ok).performClick();
        login.answer(welcome, done);
        screens.answer(from, welcome);
        Screens.follow(from, 1000);
    }
}
