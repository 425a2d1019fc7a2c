package com.norvitix.android.cn.jobs;

import android.app.Activity;
import android.widget.Spinner;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.ui.setting.SettingSpinnerCell;
import com.norvitix.android.cn.ui.setting.SettingTextCell;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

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

    /** Presses a popup's button (R.id.text_ok or R.id.text_cancel) and hands its result to the screen that opened it. */
    static void answer(Activity opener, Activity popup, int button) {
        popup.findViewById(button).performClick();
        ShadowActivity s = Shadows.shadowOf(popup);
        Shadows.shadowOf(opener).receiveResult(popup.getIntent(), s.getResultCode(), s.getResultIntent());
    }
}
