package com.norvitix.android.cn.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvitix.android.cn.Screens;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.model.UploadPhotoItem;
import com.norvitix.android.cn.popup.PopupToggleCell;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.Consumer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Screens that the app opens for a result (editors, pickers, popups): opened, answered and handed back as the system does. */
final class ResultScreens {
    private ShadowActivity.IntentForResult asked;

    /** Runs what the click starts, until the app asks for a screen with a result (at most 10 s), and opens that screen. */
    Activity open(Activity from, View clicked) throws Exception {
        if (clicked != null) clicked.performClick();
        for (long end = System.currentTimeMillis() + 10000; shadowOf(from).peekNextStartedActivityForResult() == null;) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no screen opened from " + Screens.texts(from));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        asked = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).clearNextStartedActivities();
        return Screens.start(asked.intent);
    }

    int requestCode() {
        return asked.requestCode;
    }

    /** Hands the finished screen's result to the one that asked for it. */
    void answer(Activity to, Activity done) {
        shadowOf(to).receiveResult(asked.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    void back(Activity to, Activity child) {
        child.onBackPressed();
        answer(to, child);
    }

    /** A row of a popup's list, found by its text, tapped where the user taps it. */
    static void tapRow(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        while (!(v instanceof PopupToggleCell)) v = (View) v.getParent();
        ((PopupToggleCell) v).getBlocker().performClick();
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Photos as a picker returns them: small JPEG files on the device. */
    static ArrayList<UploadPhotoItem> photos(int count) throws Exception {
        ArrayList<UploadPhotoItem> out = new ArrayList<UploadPhotoItem>();
        for (int i = 0; i < count; i++) {
            File jpg = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo" + i + ".jpg");
            try (FileOutputStream o = new FileOutputStream(jpg)) {
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
            }
            UploadPhotoItem item = new UploadPhotoItem();
            item.imagePath = jpg.getPath();
            out.add(item);
        }
        return out;
    }

    /** What the server answers to an API call the app makes through one of its managers. */
    static String fetch(Consumer<ORAPITaskCallback> call) throws Exception {
        String[] out = new String[1];
        call.accept(new ORAPITaskCallback() {
            public void onPostExecuteCallback(String result) {
                out[0] = result;
            }

            public void onResultFail(Object result) {
                out[0] = String.valueOf(result);
            }
        });
        for (long end = System.currentTimeMillis() + 10000; out[0] == null && System.currentTimeMillis() < end;) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return out[0];
    }
}
