package com.norvitix.android.cn.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.Screens;
import com.norvitix.android.cn.TestApp;
import com.norvitix.android.cn.activity.index.IndexPageActivity;
import com.norvitix.android.cn.activity.restaurant.ClosedRestaurantCell;
import com.norvitix.android.cn.manager.SearchManager;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.model.poi_detail.RestaurantListAdItem;
import com.norvitix.android.cn.model.poi_detail.RestaurantListItem;
import com.norvitix.android.cn.model.poi_detail.RestaurantSponsorChainListItem;

import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;

/** What the search and list jobs' tests share: the home page of a user in Shanghai, taps on texts and on list rows, a list's restaurants. */
final class ListJobs {
    private ListJobs() {
    }

    /** The home page after TestApp.ready(), the device located in the city chosen (no city-change prompt), no refine form's choice kept. */
    static Activity home() throws Exception {
        TestApp.ready();
        SettingManager.setStringToPreference("GPSCurrentRegion", "1");
        SearchManager.getInstance().setSearchState(null);
        return Screens.follow(Screens.start(new Intent(RuntimeEnvironment.getApplication(), IndexPageActivity.class)), 1500);
    }

    /** The shown view under root whose text starts with the given one. */
    static View find(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(text)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the shown text: its first clickable view or, inside a list, its row. */
    static void tap(View root, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("no " + text + " in " + Screens.texts((Activity) root.getContext()));
        }
        while (!v.isClickable() && !(v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        if (v.getParent() instanceof ListView) {
            ListView list = (ListView) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
    }

    static void tap(Activity a, String text) {
        tap(a.getWindow().getDecorView(), text);
    }

    /** The next activity the screen asked for, not started. */
    static Intent started(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** The restaurants a list screen holds, sponsoring chains as "chain id" (ads and the closed-restaurant row left out). */
    static Set<String> ids(Activity list) {
        ListView rows = (ListView) list.findViewById(R.id.list);
        Set<String> ids = new LinkedHashSet<String>();
        for (int i = 0; i < rows.getCount(); i++) {
            Object row = rows.getItemAtPosition(i);
            if (row instanceof RestaurantListItem && !(row instanceof RestaurantListAdItem) && !(row instanceof ClosedRestaurantCell)) {
                RestaurantListItem item = (RestaurantListItem) row;
                ids.add(item.isSponsorChain ? "chain " + ((RestaurantSponsorChainListItem) item).chainId : item.poiId);
            }
        }
        return ids;
    }
}
