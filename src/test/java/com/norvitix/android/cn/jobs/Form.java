package com.norvitix.android.cn.jobs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.Screens;
import com.norvitix.android.cn.ui.setting.SettingSpinnerCell;
import com.norvitix.android.cn.ui.setting.SettingTextCell;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** What a user does on the account and share screens: fills a form row, answers a popup. */
final class Form {
    private Form() {
    }

    /** Types into a SettingTextCell row. */
    static void type(Activity a, int cell, String text) {
        ((SettingTextCell) a.findViewById(cell)).setText(text);
    }

    /** Opens a SettingSpinnerCell row's list and picks the given row. */
    static void pick(Activity a, int cell, int row) {
        SettingSpinnerCell c = (SettingSpinnerCell) a.findViewById(cell);
        c.performClick();
        ((Spinner) c.findViewById(R.id.setting_spinner_cell_drop)).setSelection(row);
    }

    /**
     * Presses a popup's button (R.id.text_ok or R.id.text_cancel) and hands its result to the screen that opened it,
     * taking the popup off the list of activities started for a result.
     */
    static void answer(Activity opener, Activity popup, int button) {
        popup.findViewById(button).performClick();
        Shadows.shadowOf(opener).getNextStartedActivityForResult();
        ShadowActivity s = Shadows.shadowOf(popup);
        Shadows.shadowOf(opener).receiveResult(popup.getIntent(), s.getResultCode(), s.getResultIntent());
    }

    /** Presses a button of the screen, waits for the popup it answers with, reads its message and presses its OK. */
    static String popup(Activity screen, int button) throws Exception {
        screen.findViewById(button).performClick();
        ShadowActivity shadow = Shadows.shadowOf(screen);
        for (long end = System.currentTimeMillis() + 5000; shadow.peekNextStartedActivity() == null; Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no popup: " + Screens.texts(screen));
            }
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        Intent next = shadow.getNextStartedActivity();
        Activity popup = Screens.start(next);
        String message = Screens.texts(popup).get(0);
        answer(screen, popup, R.id.text_ok);
        return message;
    }
}
