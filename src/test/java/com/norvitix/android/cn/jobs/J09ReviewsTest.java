/*
 * Opens a restaurant's review tab, moves from a list row into the review pager, and likes a review
 * after the sign-in screen the like opens; a second like is refused with a message. pager takes
 * the last child of review_body, and current takes the page tagged with the current item. body
 * forces the web view's page-finished callback and reads the HTML it was given, and likes reads
 * the like count of the page on screen. reviewRateUpReplies checks ReviewManager's parse of a like
 * reply and of an error reply.
 */
package com.norvitix.android.cn.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.Screens;
import com.norvitix.android.cn.TestApp;
import com.norvitix.android.cn.activity.overview.OverviewViewActivity;
import com.norvitix.android.cn.activity.overview.review.OverviewReviewActivity;
import com.norvitix.android.cn.api.response.RatingUpResponse;
import com.norvitix.android.cn.manager.ReviewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/** J9: a restaurant's reviews from its review tab, read one by one, and one liked after signing in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class J09ReviewsTest {
    private static ViewPager pager(Activity reviews) {
        ViewGroup area = reviews.findViewById(R.id.review_body);
        // The pager is taken as the last child of review_body, so it must stay the last view added
        // there.
        return (ViewPager) area.getChildAt(area.getChildCount() - 1);
    }

    /** The review page on screen (pages carry their position as tag). */
    private static View current(Activity reviews) {
        return pager(reviews).findViewWithTag(pager(reviews).getCurrentItem());
    }

    /** The review's body as its web view shows it, once the page has been drawn (the footer with the like comes then). */
    private static String body(View review) {
        WebView web = review.findViewById(R.id.webview);
        ShadowWebView shown = Shadows.shadowOf(web);
        // onPageFinished is called by hand and the main looper idled, so the work it posts runs
        // before the data is read.
        shown.getWebViewClient().onPageFinished(web, "about:blank");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The body is the data last passed to loadDataWithBaseURL, not rendered text.
        return shown.getLastLoadDataWithBaseURL().data;
    }

    private static String likes(Activity reviews) {
        return ((TextView) current(reviews).findViewById(R.id.likeCount)).getText().toString();
    }

    @Test
    public void reviewsFromTheTabAndALike() throws Exception {
        TestApp.ready();
        OverviewViewActivity a = Screens.restaurant("10001", "鼎香小笼 (人民广场店)");
        a.findViewById(R.id.overview_tab_review).findViewById(R.id.btn).performClick();
        Screens.follow(a, 1000);
        String tab = Screens.texts(a).toString();
        // Reviews keep the order the reply gives, and each author line reads "name(n) | date".
        assertTrue(tab, tab.indexOf("老字号味道稳定") < tab.indexOf("汤汁饱满的小笼包") && tab.contains("xiaochi(4) | 2015-06-20"));

        ListView list = a.viewPager.findViewWithTag(0).findViewById(R.id.overview_list);
        // List position 5 opens the review at pos 1, the second review, as the title check below
        // confirms; the rows above the reviews shift the index.
        list.performItemClick(null, 5, 5);
        assertEquals(1, Shadows.shadowOf(a).peekNextStartedActivity().getIntExtra("pos", -1));
        Activity reviews = Screens.follow(Screens.open(a), 1000);
        assertTrue(reviews instanceof OverviewReviewActivity);
        assertEquals("汤汁饱满的小笼包", ((TextView) reviews.findViewById(R.id.title)).getText().toString().trim());
        assertTrue(Screens.find(reviews.findViewById(R.id.or_activity_header), "鼎香小笼 (人民广场店)") != null);
        assertTrue(body(current(reviews)).contains("一口咬下去汤汁很多"));
        assertTrue(current(reviews).findViewById(R.id.likeImg).isShown());
        String before = likes(reviews);

        current(reviews).findViewById(R.id.likeImg).performClick();
        // The like needs a user, so the click first opens the sign-in screen, and signing in
        // carries the like through.
        Screens.signIn(Screens.open(reviews), "xiaochi", "xiaochi123");
        // The count is read again until it changes, and must then be exactly one more.
        Screens.until(reviews, r -> !likes(r).equals(before));
        assertEquals(String.valueOf(Integer.parseInt(before) + 1), likes(reviews));

        current(reviews).findViewById(R.id.likeImg).performClick();
        // A second like of the same review is answered with a message instead of a count change.
        Activity again = Screens.open(reviews);
        assertTrue(Screens.texts(again).contains("你已经赞过这篇食评"));

        // Moving back to page 0 switches the header title and body to the first review.
        pager(reviews).setCurrentItem(0);
        Screens.follow(reviews, 1000);
        assertEquals("老字号味道稳定", ((TextView) reviews.findViewById(R.id.title)).getText().toString().trim());
        assertTrue(body(current(reviews)).contains("店里比较吵"));
    }

    @Test
    public void reviewRateUpReplies() {
        RatingUpResponse liked = ReviewManager.getReviewRatingUpResponseFromJsonString(("{'Root':{'System':[{'Status':'200'}],'Data':[{'Review':"
                + "{'Id':'70001','IsRateUpBefore':'1','RateUpSucceed':'0'},'User':{'Id':'3'}}]}}").replace('\'', '"'));
        // Each field of the reply is read as the string it is, including IsRateUpBefore and
        // RateUpSucceed.
        assertEquals("70001", liked.reviewId);
        assertEquals("1", liked.rateUpBefore);
        assertEquals("0", liked.rateUpSuccess);
        assertEquals("3", liked.userId);
        // an error reply (Errors but no Review) gives no response, so the page changes nothing
        assertEquals(null, ReviewManager.getReviewRatingUpResponseFromJsonString(("{'Root':{'System':[{'Status':'400','Errors':[{'Error':"
                + "[{'Id':'43','ErrorDescription':'No such review'}]}]}],'Data':[{'Errors':[{'Error':[{'Id':'43'}]}]}]}}").replace('\'', '"')));
    }
}
