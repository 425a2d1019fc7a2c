/*
 * Opens a restaurant's photos two ways, from the detail page's latest-photo strip and from the
 * photo tab's grid. It then likes a photo after signing in and follows a photo through to its
 * review. pager takes the last child of the main area, current finds the page scrolled into view,
 * and likes reads that page's like count. photoRateUpReplies checks PhotoManager's parse of
 * success, error and non-JSON replies. Unlike the review parse, an error reply here still gives a
 * response carrying the error.
 */
package com.norvitix.android.cn.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.Screens;
import com.norvitix.android.cn.TestApp;
import com.norvitix.android.cn.activity.overview.photo.OverviewImageActivity;
import com.norvitix.android.cn.activity.overview.review.OverviewReviewActivity;
import com.norvitix.android.cn.api.response.RatingUpResponse;
import com.norvitix.android.cn.manager.PhotoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J10: a restaurant's photos from its photo tab and latest-photo strip, a photo liked after signing in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class J10PhotosTest {
    private static ViewPager pager(Activity photos) {
        ViewGroup area = photos.findViewById(R.id.activity_overview_photo_main_area);
        // The pager is the last child of the main area; a view added after it would break this
        // lookup.
        return (ViewPager) area.getChildAt(area.getChildCount() - 1);
    }

    /** The photo page on screen. */
    private static View current(Activity photos) {
        ViewPager pager = pager(photos);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page on screen is the child whose left edge sits at the pager's scroll offset;
            // if none matches, the lookup fails.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        throw new AssertionError("no current photo");
    }

    private static String likes(Activity photos) {
        return ((TextView) current(photos).findViewById(R.id.like_count)).getText().toString();
    }

    @Test
    public void photosFromTheTabAndTheStripAndALike() throws Exception {
        TestApp.ready();
        Activity a = Screens.restaurant("10001", "鼎香小笼 (人民广场店)");
        AdapterView<?> strip = a.findViewById(R.id.restaurantDetailGridItemListView);
        // Strip item 1 starts the image screen at pos 1, the same index.
        strip.performItemClick(strip.getChildAt(1), 1, 1);
        Intent fromStrip = Screens.next(a);
        assertEquals(OverviewImageActivity.class.getName(), fromStrip.getComponent().getClassName());
        assertEquals(1, fromStrip.getIntExtra("pos", -1));

        a.findViewById(R.id.overview_tab_photo).findViewById(R.id.btn).performClick();
        Screens.follow(a, 1000);
        View first = a.findViewById(R.id.photo_grid_1).findViewById(R.id.img_main);
        // The touch goes to the image's grandparent, not to the image itself.
        Screens.touch((View) first.getParent().getParent());
        Activity photos = Screens.follow(Screens.open(a), 1000);
        assertTrue(Screens.texts(photos).contains("门口排队的人"));
        // The expected count is fixed before liking: the current count plus one.
        String liked = String.valueOf(Integer.parseInt(likes(photos)) + 1);

        current(photos).findViewById(R.id.like).performClick();
        Screens.signIn(Screens.open(photos), "diner", "diner123");
        Screens.until(photos, p -> likes(p).equals(liked));

        current(photos).findViewById(R.id.like).performClick();
        Activity again = Screens.open(photos);
        assertTrue(Screens.texts(again).contains("你已经赞过这张相片"));
        // A refused second like leaves the count where the first like put it.
        assertEquals(liked, likes(photos));

        pager(photos).setCurrentItem(1);
        Screens.follow(photos, 1000);
        assertTrue(Screens.texts(photos).toString(), Screens.texts(photos).contains("汤汁饱满的小笼包"));
        photos.findViewById(R.id.poi_detail_title_content).performClick();
        Intent review = Screens.next(photos);
        assertEquals(OverviewReviewActivity.class.getName(), review.getComponent().getClassName());
        // The photo's title opens its review with totalNum 1, a single review to page through.
        assertEquals(1, review.getIntExtra("totalNum", 0));
    }

    @Test
    public void photoRateUpReplies() {
        RatingUpResponse liked = PhotoManager.getPhotoRatingUpResponseFromJSONString(("{'Root':{'System':[{'Status':'200'}],'Data':[{'Photo':"
                + "{'Id':'80003','IsRateUpBefore':'0','RateUpSucceed':'1'},'User':{'Id':'1'}}]}}").replace('\'', '"'));
        assertEquals("80003", liked.photoId);
        assertEquals("1", liked.rateUpSuccess);
        assertEquals("1", liked.userId);
        // With no error in the reply, errorId is the empty string, not null.
        assertEquals("", liked.errorId);
        RatingUpResponse failed = PhotoManager.getPhotoRatingUpResponseFromJSONString(("{'Root':{'System':[{'Status':'500','Errors':[{'Error':"
                + "[{'Id':'43','ErrorDescription':'No such photo'}]}]}],'Data':[{'Photo':{'Id':'9'},'User':{'Id':'1'}}]}}").replace('\'', '"'));
        assertEquals("43", failed.errorId);
        assertEquals("No such photo", failed.errorMessage);
        // An error status fills errorId and errorMessage from System and leaves rateUpSuccess
        // empty, even though Data holds a Photo.
        assertEquals("", failed.rateUpSuccess);
        // Input that is not JSON gives null.
        assertEquals(null, PhotoManager.getPhotoRatingUpResponseFromJSONString("not json"));
    }
}
