/*
 * Uploads captioned photos to a restaurant from its detail page. The drag-up menu opens the
 * gallery, the ticked photos go to the photo screen where each gets its own caption, and one
 * submit sends them all. The test then reads the restaurant's photo list from the server and looks
 * for both captions.
 */
package com.norvitix.android.cn.jobs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.Screens;
import com.norvitix.android.cn.TestApp;
import com.norvitix.android.cn.activity.overview.OverviewViewActivity;
import com.norvitix.android.cn.activity.review.ReviewImageActivity;
import com.norvitix.android.cn.manager.PhotoManager;
import com.norvitix.android.cn.model.poi_detail.PhotoDetail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J12: two photos ticked in the gallery the restaurant page's menu opens and confirmed with its header's button, captioned and uploaded one request each, chained by the server's ReviewPendingId. */
@RunWith(RobolectricTestRunner.class)
public class J12UploadPhotosTest {
    @Test
    public void uploadsTwoPhotosToARestaurant() throws Exception {
        TestApp.ready();
        TestApp.login("xiaochi", "xiaochi123");
        // Three photos are prepared but only two are ticked, so the upload follows the selection
        // rather than the whole gallery.
        TestApp.gallery(3);
        Activity detail = Screens.start(OverviewViewActivity.class, "poiId", "20005", "title", "三里屯牛排馆");
        detail.findViewById(R.id.dragUpMenuUploadPhoto).performClick();
        Activity gallery = Screens.open(detail);
        assertTrue(Screens.texts(gallery).contains("最多可选择12张相片"));
        Screens.pickPhotos(gallery, 2);
        Activity image = Screens.open(detail);
        assertTrue(image instanceof ReviewImageActivity);
        ((EditText) image.findViewById(R.id.single_comment)).setText("肋眼牛排");
        // rlRight moves to the second photo, so the next caption goes to it instead of overwriting
        // the first.
        image.findViewById(R.id.rlRight).performClick();
        ((EditText) image.findViewById(R.id.single_comment)).setText("松露薯条");
        assertTrue(Screens.ok(image, R.id.commonBtnSubmit).contains("相片上传成功"));
        // A successful upload closes the photo screen.
        assertTrue(image.isFinishing());

        List<PhotoDetail> photos = PhotoManager.getPhotoListFromJSONString(TestApp.fetch(
                cb -> PhotoManager.getPhotoList(RuntimeEnvironment.getApplication(), "20005", 1, false, false, cb)));
        List<String> captions = new ArrayList<String>();
        for (PhotoDetail p : photos) {
            captions.add(p.photoCaption);
        }
        // Captions are checked for presence, not order, among page 1 of the photo list.
        assertTrue(captions.toString(), captions.contains("肋眼牛排") && captions.contains("松露薯条"));
    }
}
