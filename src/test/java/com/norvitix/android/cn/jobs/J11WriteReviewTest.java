package com.norvitix.android.cn.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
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

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J11: a review written from the restaurant's page, with two photos, submitted from the preview; drafts and the body's rules. */
@RunWith(RobolectricTestRunner.class)
public class J11WriteReviewTest {
    private static final String BODY = "胡同里的老味道，炸酱面酱香浓郁，面条筋道，卤煮软烂又入味。";
    private final ResultScreens screens = new ResultScreens();

    /** The review form as the restaurant page's menu opens it. */
    private static Intent form(String poiId, String name) {
        return new Intent(RuntimeEnvironment.getApplication(), ReviewListActivity.class).putExtra("poiId", poiId)
                .putExtra("title", name).putExtra("popularTagList", "老北京炸酱面, 卤煮");
    }

    private static List<ReviewDetail> reviewsOf(String poiId) throws Exception {
        return ReviewManager.getReviewListFromJSONString(ResultScreens.fetch(
                cb -> ReviewManager.getReviewList(RuntimeEnvironment.getApplication(), poiId, 1, false, false, cb)));
    }

    private void typeTitle(Activity form, String title) throws Exception {
        Activity t = screens.open(form, form.findViewById(R.id.title));
        ((EditText) t.findViewById(R.id.inputText)).setText(title);
        screens.back(form, t);
    }

    /** The popup the screen shows, its texts, closed with its OK button and answered. */
    private List<String> okPopup(Activity from) throws Exception {
        Activity popup = screens.open(from, null);
        List<String> texts = Screens.texts(popup);
        popup.findViewById(R.id.text_ok).performClick();
        screens.answer(from, popup);
        return texts;
    }

    @Test
    public void writesAndSubmitsAReviewWithPhotos() throws Exception {
        TestApp.ready();
        TestApp.login("diner", "diner123");
        Activity detail = Screens.follow(Screens.start(new Intent(RuntimeEnvironment.getApplication(), OverviewViewActivity.class)
                .putExtra("poiId", "20008").putExtra("title", "京味儿小馆")), 0);
        Activity form = screens.open(detail, detail.findViewById(R.id.dragUpMenuWriteReview));
        Screens.follow(form, 500);
        typeTitle(form, "地道炸酱面");
        Activity method = screens.open(form, form.findViewById(R.id.diningMethod));
        ResultScreens.tapRow(method, "堂食");
        screens.back(form, method);

        Activity content = screens.open(form, form.findViewById(R.id.content));
        ResultScreens contentScreens = screens;
        EditText body = content.findViewById(R.id.reviewcontent_content);
        body.setText(BODY + BODY + BODY);
        body.setSelection(body.length());
        ((ToggleButton) content.findViewById(R.id.content_toggle_face)).setChecked(true);
        ((ViewGroup) content.findViewById(R.id.content_facegrid)).getChildAt(1).performClick();
        ((ToggleButton) content.findViewById(R.id.content_toggle_img)).setChecked(true);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        ResultScreens pick = new ResultScreens();
        Activity gallery = pick.open(content, null);
        shadowOf(content).receiveResult(gallery.getIntent(), Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("reviewiamgelist", ResultScreens.photos(2)));
        Activity image = pick.open(content, null);
        image.findViewById(R.id.bottomGeneralLayout).performClick();
        ((EditText) image.findViewById(R.id.food_name)).setText("炸酱面");
        ((EditText) image.findViewById(R.id.single_comment)).setText("面条筋道");
        image.findViewById(R.id.review_images_linear_support_img1).performClick();
        image.findViewById(R.id.commonBtnSubmit).performClick();
        pick.answer(content, image);
        ViewGroup cells = content.findViewById(R.id.content_imggrid);
        for (int i = 0; i < 2; i++) {
            cells.getChildAt(i).performClick();
            content.findViewById(R.id.pop2_insert).performClick();
        }
        assertEquals("87", ((TextView) content.findViewById(R.id.content_count)).getText().toString());
        contentScreens.back(form, content);

        Activity rating = screens.open(form, form.findViewById(R.id.rating));
        rating.findViewById(R.id.toggle1).performClick();
        screens.back(form, rating);
        Activity preview = screens.open(form, form.findViewById(R.id.preview));
        Screens.follow(preview, 500);
        assertTrue(Screens.texts(preview).contains("地道炸酱面"));
        preview.findViewById(R.id.submit).performClick();
        assertTrue(okPopup(preview).contains("你的食评已经发布，谢谢分享！"));

        ReviewDetail posted = null;
        for (ReviewDetail r : reviewsOf("20008")) {
            if (r.reviewTitle.equals("地道炸酱面")) {
                assertEquals(null, posted);
                posted = r;
            }
        }
        assertEquals("1", posted.scoreSmile);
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
        Activity form = Screens.follow(Screens.start(form("20008", "京味儿小馆")), 500);
        form.findViewById(R.id.drop_img_btn1).performClick();
        assertTrue(okPopup(form).contains("保存草稿？"));
        assertTrue(okPopup(form).contains("请先完成所有必填项目"));
        typeTitle(form, "草稿一篇");
        form.findViewById(R.id.drop_img_btn1).performClick();
        okPopup(form);
        assertTrue(okPopup(form).contains("食评已提交"));
        assertTrue(form.isFinishing());
        for (ReviewDetail r : reviewsOf("20008")) {
            assertFalse(r.reviewTitle.equals("草稿一篇"));
        }
    }

    /** A body shorter than 80 characters (smileys and photo tags not counted): the form won't preview it, the server refuses it (405). */
    @Test
    public void shortReviewIsRefusedByTheFormAndTheServer() throws Exception {
        TestApp.ready();
        TestApp.login("diner", "diner123");
        Activity form = Screens.follow(Screens.start(form("20008", "京味儿小馆")), 500);
        typeTitle(form, "太短");
        Activity method = screens.open(form, form.findViewById(R.id.diningMethod));
        ResultScreens.tapRow(method, "外卖");
        screens.back(form, method);
        Activity content = screens.open(form, form.findViewById(R.id.content));
        ((EditText) content.findViewById(R.id.reviewcontent_content)).setText(BODY + BODY + " :) :chopstick: [IMG:1]");
        screens.back(form, content);
        Activity rating = screens.open(form, form.findViewById(R.id.rating));
        screens.back(form, rating);
        form.findViewById(R.id.preview).performClick();
        assertTrue(okPopup(form).contains("食评内容最少需要80字"));

        ReviewDetail review = new ReviewDetail();
        review.poiId = "20008";
        review.reviewTitle = "太短";
        review.reviewBody = BODY;
        review.diningMethodId = "2";
        review.scoreSmile = "2";
        Activity preview = Screens.start(new Intent(RuntimeEnvironment.getApplication(), ReviewPreviewActivity.class)
                .putExtra("review", review).putExtra("key_from_page", "value_write_review_page"));
        preview.findViewById(R.id.submit).performClick();
        assertTrue(okPopup(preview).contains("食评内容最少需要80字"));
    }

    /** Deleting a photo that the body doesn't show renumbers the photos and the [IMG:n] tags after it. */
    @Test
    public void photoTagsFollowTheirPhotos() throws Exception {
        TestApp.ready();
        ReviewDetail review = new ReviewDetail();
        review.poiId = "20008";
        review.reviewBody = "前[IMG:3]中[IMG:1]后:)";
        review.photoArray = ResultScreens.photos(3);
        for (int i = 0; i < 3; i++) {
            review.photoArray.get(i).photoPos = i + 1;
        }
        String third = review.photoArray.get(2).imagePath;
        Activity content = Screens.start(new Intent(RuntimeEnvironment.getApplication(), ReviewContentActivity.class)
                .putExtra("reviewvalid", true).putExtra("review", review));
        assertEquals("3", ((TextView) content.findViewById(R.id.content_count)).getText().toString());
        ((ViewGroup) content.findViewById(R.id.content_imggrid)).getChildAt(1).performClick();
        content.findViewById(R.id.pop2_delete).performClick();
        content.onBackPressed();
        Intent result = shadowOf(content).getResultIntent();
        assertEquals("前[IMG:2]中[IMG:1]后:)", result.getStringExtra("content"));
        List<UploadPhotoItem> left = result.getParcelableArrayListExtra("reviewiamgelist");
        assertEquals(2, left.size());
        assertEquals(third, left.get(1).imagePath);
    }

    /** Writing needs a login: the menu opens the login page first, and the form once the user has signed in. */
    @Test
    public void loginComesBeforeTheForm() throws Exception {
        TestApp.ready();
        Activity detail = Screens.start(new Intent(RuntimeEnvironment.getApplication(), OverviewViewActivity.class)
                .putExtra("poiId", "20008").putExtra("title", "京味儿小馆"));
        Activity welcome = screens.open(detail, detail.findViewById(R.id.dragUpMenuWriteReview));
        ResultScreens login = new ResultScreens();
        ((EditText) welcome.findViewById(R.id.username_edittext)).setText("gourmet");
        ((EditText) welcome.findViewById(R.id.pw_edittext)).setText("gourmet123");
        Activity done = login.open(welcome, welcome.findViewById(R.id.submit_btn));
        done.findViewById(R.id.text_ok).performClick();
        login.answer(welcome, done);
        screens.answer(detail, welcome);
        Activity form = screens.open(detail, null);
        assertTrue(form instanceof ReviewListActivity);
        assertEquals("20008", form.getIntent().getStringExtra("poiId"));
    }
}
