/*
 * Tests the latest-reviews list. It loads, the editor's-choice toggle narrows it to three, and the
 * mood toggles combine with that choice. Tapping a row then opens that review. Rows are read from
 * the list adapter's review list rather than from views, and each toggle waits until the loading
 * view is hidden before anything is asserted.
 */
package com.norvitix.android.cn.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.Screens;
import com.norvitix.android.cn.TestApp;
import com.norvitix.android.cn.activity.overview.review.OverviewReviewActivity;
import com.norvitix.android.cn.activity.review.LatestReviewListActivity;
import com.norvitix.android.cn.activity.review.ReviewListAdapter;
import com.norvitix.android.cn.model.poi_detail.ReviewDetail;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** J22: the latest reviews of the city, narrowed by the toggles, and a review opened from the list. */
@RunWith(RobolectricTestRunner.class)
public class J22LatestReviewsTest {
    private static List<ReviewDetail> rows(Activity a) {
        // Reading the adapter's own list covers rows the ListView has not drawn.
        return ((ReviewListAdapter) ((ListView) a.findViewById(R.id.listview)).getAdapter()).getPureReviewDetailList();
    }

    /** Waits until the list has its answer and the loading view is gone. */
    private static Activity loaded(Activity a) throws Exception {
        return Screens.until(a, x -> x.findViewById(R.id.loadingView).getVisibility() != View.VISIBLE);
    }

    /**
     * Waiting after the click keeps assertions from running while the loading view is still shown.
     */
    private static Activity toggle(Activity a, int button) throws Exception {
        a.findViewById(button).performClick();
        return loaded(a);
    }

    @Test
    public void latestReviewsWithTogglesOpenAReview() throws Exception {
        TestApp.ready();
        Activity a = loaded(Screens.start(LatestReviewListActivity.class));
        // The first row's title must be on screen, which ties the adapter's data to what is drawn.
        assertTrue(Screens.texts(a).toString().contains(rows(a).get(0).reviewTitle));
        String titles = "";
        for (ReviewDetail r : rows(a)) {
            titles += r.reviewTitle + ";";
        }
        // The trailing semicolon makes the match stop at the end of a title, so a longer title
        // starting the same way does not count.
        assertTrue(titles, titles.contains("够辣够过瘾;") && !titles.contains("深夜食堂"));

        a = toggle(a, R.id.editorBtn);
        assertEquals(3, rows(a).size());
        for (ReviewDetail r : rows(a)) {
            assertEquals("1", r.editorChoice);
        }
        // The label gives the first shown, the last shown and the total, here 1 to 3 of 3.
        assertEquals("第1至3篇，共3篇食评", ((TextView) a.findViewById(R.id.numLbl)).getText().toString());

        // No editor's choice cries in Shanghai; smile then clears cry and the three come back.
        a = toggle(a, R.id.cryBtn);
        assertEquals(View.VISIBLE, a.findViewById(R.id.noResultView).getVisibility());
        a = toggle(a, R.id.smileBtn);
        assertEquals(3, rows(a).size());

        ListView list = a.findViewById(R.id.listview);
        ReviewDetail first = rows(a).get(0);
        // The row is clicked with a null view, so opening a review must work from the position
        // alone.
        list.performItemClick(null, 0, 0);
        Intent opened = Shadows.shadowOf(a).peekNextStartedActivity();
        // The editor toggle is still on from earlier, and the opened intent must report that
        // alongside isFromLatest.
        assertTrue(opened.getBooleanExtra("isFromLatest", false) && opened.getBooleanExtra("isEditorOn", false));
        // first is taken before the click so that the opened page can be matched to the tapped
        // row's title.
        Screens.until(a, x -> x instanceof OverviewReviewActivity && Screens.texts(x).contains(first.reviewTitle));
    }
}
