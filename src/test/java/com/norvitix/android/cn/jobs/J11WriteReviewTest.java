/*
 * Drives the restaurant write-up flow under Robolectric against the server TestApp reaches. A form
 * is opened, and each of its rows opens a sub-screen whose value shows up on the form after back
 * is pressed there. The preview then sends the post, and the main test reads the restaurant's list
 * back from the server to check what was stored. The other tests cover saving a draft, the
 * 80-character rule on both sides, refetching a code list that failed, tag renumbering when a
 * photo is deleted, and the login step. Each test starts with TestApp.ready() and signs in itself
 * where it needs to.
 */
package com.norvitix.android.cn.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.Screens;
import com.norvitix.android.cn.TestApp;
import com.norvitix.android.cn.activity.overview.OverviewViewActivity;
import com.norvitix.android.cn.activity.review.ReviewContentActivity;
import com.norvitix.android.cn.activity.review.ReviewListActivity;
import com.norvitix.android.cn.activity.review.ReviewPreviewActivity;
import com.norvitix.android.cn.manager.ReviewManager;
import com.norvitix.android.cn.model.UploadPhotoItem;
import com.norvitix.android.cn.model.poi_detail.ReviewDetail;
import com.norvitix.android.cn.popup.AlertPopupActivity;
import com.norvitix.android.cn.popup.PopupToggleCell;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J11: a review written from the restaurant's page, with two photos, submitted from the preview; drafts and the body's rules. */
@RunWith(RobolectricTestRunner.class)
public class J11WriteReviewTest {
    /**
     * Twenty-nine characters long, so three copies make the 87 the counter must show and two
     * copies make 58, under the 80 minimum.
     */
    private static final String BODY = "胡同里的老味道，炸酱面酱香浓郁，面条筋道，卤煮软烂又入味。";

    /** The review form as the restaurant page's menu opens it. */
    private static Activity form() throws Exception {
        // Starts the form directly with the extras the detail page's menu would pass, then follows
        // it for 500 so its startup fetches settle before a test touches it.
        return Screens.follow(Screens.start(ReviewListActivity.class, "poiId", "20008", "title", "京味儿小馆", "popularTagList", "老北京炸酱面, 卤煮"), 500);
    }

    /**
     * Parses page 1 of the restaurant's list from the server, so tests check what was stored
     * rather than what a screen shows.
     */
    private static List<ReviewDetail> reviewsOf(String poiId) throws Exception {
        return ReviewManager.getReviewListFromJSONString(TestApp.fetch(
                cb -> ReviewManager.getReviewList(RuntimeEnvironment.getApplication(), poiId, 1, false, false, cb)));
    }

    /** Opens the screen a row of the form opens. */
    private static Activity open(Activity form, int row) throws Exception {
        // The click starts the row's screen, and Screens.open then returns the activity the form
        // started.
        form.findViewById(row).performClick();
        return Screens.open(form);
    }

    /**
     * The text only reaches the form once back is pressed on the title screen, so the title row
     * stays empty in tests that never call this.
     */
    private static void typeTitle(Activity form, String title) throws Exception {
        Activity t = open(form, R.id.title);
        ((EditText) t.findViewById(R.id.inputText)).setText(title);
        Screens.pressBack(t);
    }

    /** A row of a popup's list, found by its text, tapped where the user taps it. */
    private static void tapRow(Activity a, String text) {
        // Climbs from the matched text view through its parents to the enclosing PopupToggleCell,
        // then clicks its blocker, the view a finger actually lands on.
        View v = Screens.find(a.getWindow().getDecorView(), text);
        while (!(v instanceof PopupToggleCell)) v = (View) v.getParent();
        ((PopupToggleCell) v).getBlocker().performClick();
    }

    @Test
    public void writesAndSubmitsAReviewWithPhotos() throws Exception {
        TestApp.ready();
        TestApp.login("diner", "diner123");
        // Exactly two gallery photos, matching the two the picker ticks below.
        TestApp.gallery(2);
        Activity detail = Screens.start(OverviewViewActivity.class, "poiId", "20008", "title", "京味儿小馆");
        // The user is already signed in, so the menu item opens the form directly;
        // loginComesBeforeTheForm covers the signed-out path.
        Activity form = open(detail, R.id.dragUpMenuWriteReview);
        Screens.follow(form, 500);
        typeTitle(form, "地道炸酱面");
        Activity method = open(form, R.id.diningMethod);
        // Picks eat-in as the dining method, and leaving the screen hands the choice to the form.
        tapRow(method, "堂食");
        Screens.pressBack(method);

        Activity content = open(form, R.id.content);
        EditText body = content.findViewById(R.id.reviewcontent_content);
        body.setText(BODY + BODY + BODY);
        // The cursor goes to the end so that the smiley and the photo tags inserted below land
        // after the text.
        body.setSelection(body.length());
        ((ToggleButton) content.findViewById(R.id.content_toggle_face)).setChecked(true);
        ((ViewGroup) content.findViewById(R.id.content_facegrid)).getChildAt(1).performClick();
        ((ToggleButton) content.findViewById(R.id.content_toggle_img)).setChecked(true);
        // The image toggle raises a choice dialog; item 1 is the one that leads to the gallery
        // opened next.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Activity gallery = Screens.open(content);
        Screens.pickPhotos(gallery, 2);
        // After the picker returns, the content screen opens the photo screen for the two picked
        // photos.
        Activity image = Screens.open(content);
        image.findViewById(R.id.bottomGeneralLayout).performClick();
        ((EditText) image.findViewById(R.id.food_name)).setText("炸酱面");
        ((EditText) image.findViewById(R.id.single_comment)).setText("面条筋道");
        // This choice, made while the first photo is shown, is what the last assertion finds as
        // PhotoRatingGood on photo 0.
        image.findViewById(R.id.review_images_linear_support_img1).performClick();
        image.findViewById(R.id.commonBtnSubmit).performClick();
        Screens.back(image);
        // Each cell's insert action puts that photo's tag at the cursor, which is how [IMG:1] and
        // [IMG:2] reach the body checked after posting.
        ViewGroup cells = content.findViewById(R.id.content_imggrid);
        for (int i = 0; i < 2; i++) {
            cells.getChildAt(i).performClick();
            content.findViewById(R.id.pop2_insert).performClick();
        }
        // 87 is exactly 3 × 29, the three copies of BODY, so the inserted smiley and the two photo
        // tags do not count toward the length.
        assertEquals("87", ((TextView) content.findViewById(R.id.content_count)).getText().toString());
        Screens.pressBack(content);

        Activity rating = open(form, R.id.rating);
        // toggle1 is the score the server returns as scoreSmile "1".
        rating.findViewById(R.id.toggle1).performClick();
        Screens.pressBack(rating);
        // Waits until the preview shows the title before asserting on its texts.
        Activity preview = Screens.until(open(form, R.id.preview), "地道炸酱面");
        assertTrue(Screens.texts(preview).contains("地道炸酱面"));
        // Screens.ok confirms the submit and returns the popup's texts, which must include the
        // published message.
        assertTrue(Screens.ok(preview, R.id.submit).contains("你的食评已经发布，谢谢分享！"));

        // The loop fails on a second entry with the same title, so one submit must store exactly
        // one entry; if none matches, posted stays null and the assertions below fail.
        ReviewDetail posted = null;
        for (ReviewDetail r : reviewsOf("20008")) {
            if (r.reviewTitle.equals("地道炸酱面")) {
                assertEquals(null, posted);
                posted = r;
            }
        }
        assertEquals("1", posted.scoreSmile);
        // The tags and the smiley code must survive posting inside the body text.
        assertTrue(posted.reviewBody, posted.reviewBody.contains("[IMG:1]") && posted.reviewBody.contains("[IMG:2]")
                && posted.reviewBody.contains(":chopstick:"));
        assertEquals(2, posted.photoArray.size());
        assertEquals("炸酱面", posted.photoArray.get(0).foodName);
        assertEquals(UploadPhotoItem.PhotoRating.PhotoRatingGood, posted.photoArray.get(0).rating);
    }

    @Test
    public void draftNeedsATitleAndStaysOutOfTheList() throws Exception {
        TestApp.ready();
        TestApp.login("diner", "diner123");
        Activity form = form();
        // The first bar button offers to save a draft; confirming with no title yet is refused
        // with the required-fields message.
        assertTrue(Screens.ok(form, R.id.drop_img_btn1).contains("保存草稿？"));
        assertTrue(Screens.ok(form).contains("请先完成所有必填项目"));
        typeTitle(form, "草稿一篇");
        // With a title set, the same two confirmations now report both a submitted and a saved
        // message, and the form finishes.
        Screens.ok(form, R.id.drop_img_btn1);
        List<String> saved = Screens.ok(form);
        assertTrue(saved.toString(), saved.contains("食评已提交") && saved.contains("草稿已保存"));
        assertTrue(form.isFinishing());
        // The draft must not appear among the restaurant's entries on the server.
        for (ReviewDetail r : reviewsOf("20008")) {
            assertFalse(r.reviewTitle.equals("草稿一篇"));
        }
    }

    /** A body shorter than 80 characters (smileys and photo tags not counted): the form won't preview it, the server refuses it (405). */
    @Test
    public void shortReviewIsRefusedByTheFormAndTheServer() throws Exception {
        TestApp.ready();
        TestApp.login("diner", "diner123");
        Activity form = form();
        typeTitle(form, "太短");
        Activity method = open(form, R.id.diningMethod);
        // Takeaway this time, so the form is complete except for the body length.
        tapRow(method, "外卖");
        Screens.pressBack(method);
        Activity content = open(form, R.id.content);
        ((EditText) content.findViewById(R.id.reviewcontent_content)).setText(BODY + BODY + " :) :chopstick: [IMG:1]");
        Screens.pressBack(content);
        // The rating screen is opened and left without a choice.
        Screens.pressBack(open(form, R.id.rating));
        assertTrue(Screens.ok(form, R.id.preview).contains("食评内容最少需要80字"));

        // Builds the post by hand with a single BODY (29 characters) and starts the preview as the
        // write page would, skipping the form's check, so the same message must now come from the
        // server's refusal (405).
        ReviewDetail review = new ReviewDetail();
        review.poiId = "20008";
        review.reviewTitle = "太短";
        review.reviewBody = BODY;
        review.diningMethodId = "2";
        review.scoreSmile = "2";
        Activity preview = Screens.start(new Intent(RuntimeEnvironment.getApplication(), ReviewPreviewActivity.class)
                .putExtra("review", review).putExtra("key_from_page", "value_write_review_page"));
        assertTrue(Screens.ok(preview, R.id.submit).contains("食评内容最少需要80字"));
    }

    /** A code list that could not be fetched (no server) is asked for again once the form comes back from a row's screen, not when its error popup closes. */
    @Test
    public void aFailedCodeListIsFetchedAgainLater() throws Exception {
        TestApp.ready();
        String host = System.getProperty("norvitix.api.host");
        // Port 9 on localhost, where no server answers, makes the form's code-list fetch fail at
        // startup.
        System.setProperty("norvitix.api.host", "http://localhost:9");
        Activity form = Screens.start(ReviewListActivity.class, "poiId", "20008", "title", "京味儿小馆");
        try {
            // Waits for the error popup and presses its OK.
            Screens.answer(Screens.until(form, AlertPopupActivity.class::isInstance), R.id.text_ok);
            // The form itself must be on top again after closing the error, so closing the popup
            // did not start another fetch.
            assertEquals(form, Screens.follow(form, 500));
        } finally {
            // Restored in finally so that a failed assertion does not leave the next steps or
            // tests pointed at the dead host.
            System.setProperty("norvitix.api.host", host);
        }
        // Going to the title screen and back is what triggers the new fetch, now against the
        // restored host, after which the dining-method list has its eat-in entry.
        typeTitle(form, "再试一次");
        Screens.follow(form, 500);
        assertTrue(Screens.texts(open(form, R.id.diningMethod)).contains("堂食"));
    }

    /** Deleting a photo that the body doesn't show renumbers the photos and the [IMG:n] tags after it. */
    @Test
    public void photoTagsFollowTheirPhotos() throws Exception {
        TestApp.ready();
        ReviewDetail review = new ReviewDetail();
        review.poiId = "20008";
        // Tags point at photos 3 and 1; photo 2 is not shown in the body.
        review.reviewBody = "前[IMG:3]中[IMG:1]后:)";
        review.photoArray = TestApp.photos(3);
        // photoPos numbers 1 to 3 match the tag numbers in the body.
        for (int i = 0; i < 3; i++) {
            review.photoArray.get(i).photoPos = i + 1;
        }
        // Kept so the test can check that the third photo moves into the second slot.
        String third = review.photoArray.get(2).imagePath;
        Activity content = Screens.start(new Intent(RuntimeEnvironment.getApplication(), ReviewContentActivity.class)
                .putExtra("reviewvalid", true).putExtra("review", review));
        // Only 前, 中 and 后 count, giving 3; the ":)" smiley and the two tags add nothing.
        assertEquals("3", ((TextView) content.findViewById(R.id.content_count)).getText().toString());
        ((ViewGroup) content.findViewById(R.id.content_imggrid)).getChildAt(1).performClick();
        // Deletes the photo in grid cell 1, photo 2, which no tag refers to.
        content.findViewById(R.id.pop2_delete).performClick();
        // Back puts the edited body and the photo list into the result intent.
        content.onBackPressed();
        Intent result = shadowOf(content).getResultIntent();
        // [IMG:3] becomes [IMG:2] because photo 3 moved down one place, while [IMG:1], before the
        // deleted photo, stays.
        assertEquals("前[IMG:2]中[IMG:1]后:)", result.getStringExtra("content"));
        List<UploadPhotoItem> left = result.getParcelableArrayListExtra("reviewiamgelist");
        assertEquals(2, left.size());
        assertEquals(third, left.get(1).imagePath);
    }

    /** Writing needs a login: the menu opens the login page first, and the form once the user has signed in. */
    @Test
    public void loginComesBeforeTheForm() throws Exception {
        TestApp.ready();
        Activity detail = Screens.start(OverviewViewActivity.class, "poiId", "20008", "title", "京味儿小馆");
        // Signed out, the menu item opens the login page first.
        Screens.signIn(open(detail, R.id.dragUpMenuWriteReview), "gourmet", "gourmet123");
        // Once signed in, the detail page goes on to open the form with the restaurant's poiId.
        Activity form = Screens.open(detail);
        assertTrue(form instanceof ReviewListActivity);
        assertEquals("20008", form.getIntent().getStringExtra("poiId"));
    }
}
