/*
 * Submits an empty quick search with the Enter key on the home page. The test checks that the
 * random list it opens holds the seven restaurants 10001 to 10007, and that no loading row is left
 * waiting for another page.
 */
package com.norvitix.android.cn.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.Screens;
import com.norvitix.android.cn.TestApp;
import com.norvitix.android.cn.activity.restaurant.RandomListActivity;
import com.norvitix.android.cn.activity.restaurant.RestaurantListBaseAdapter;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J6: an empty quick search picks restaurants of the city at random, in one page. */
@RunWith(RobolectricTestRunner.class)
public class J06RandomPickTest {
    @Test
    public void anEmptySearchPicksRestaurantsAtRandom() throws Exception {
        Activity home = TestApp.home();
        EditText what = (EditText) home.findViewById(R.id.what_to_eat);
        what.requestFocus();
        // Enter with no text in what_to_eat starts the random pick rather than a keyword search.
        what.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Activity random = Screens.loaded(home);
        assertEquals(RandomListActivity.class, random.getClass());

        assertEquals(new HashSet<String>(Arrays.asList("10001", "10002", "10003", "10004", "10005", "10006", "10007")), Screens.ids(random));
        // The adapter's loading flag is off, so no row waits for a next page and the whole pick
        // came at once.
        assertFalse(((RestaurantListBaseAdapter) ((ListView) random.findViewById(R.id.list)).getAdapter()).getShowLoading());
    }
}
