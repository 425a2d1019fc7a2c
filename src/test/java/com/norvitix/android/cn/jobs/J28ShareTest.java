/*
 * Tests the share sheet opened from a restaurant's page. The set-up opens restaurant 10001 through
 * OverviewViewActivity, taps the header's share button and keeps the sheet that opens. Each test
 * taps a channel and reads what it sent. WeChat is read from the static WXAPIFactory.lastRequest
 * and Weibo from StatusesAPI.POSTS. WhatsApp and e-mail are read from the next started Intent, and
 * the copy option from the system clipboard. The e-mail test also opens a coupon's detail page and
 * its own sheet to compare subjects.
 */
package com.norvitix.android.cn.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.Screens;
import com.norvitix.android.cn.TestApp;
import com.norvitix.android.cn.activity.overview.OverviewViewActivity;
import com.norvitix.android.cn.popup.CNSharePopupActivity;
import com.norvitix.android.cn.popup.EditShareContentPopupActivity;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J28: a restaurant's page, its header's share button, the cn share sheet (CNSharePopupActivity). */
@RunWith(RobolectricTestRunner.class)
public class J28ShareTest {
    private Activity sheet;

    @Before
    public void openShareSheet() throws Exception {
        TestApp.ready();
        // The poiId extra picks restaurant 10001; the same id ends the shared links checked below.
        Activity restaurant = Screens.follow(Screens.start(OverviewViewActivity.class, "poiId", "10001"), 1500);
        restaurant.findViewById(R.id.drop_img_btn1).performClick();
        sheet = Screens.follow(restaurant, 300);
        // Set-up fails here if the share button opens anything other than the share sheet.
        assertTrue(sheet instanceof CNSharePopupActivity);
    }

    @Test
    public void sharesARestaurantWithWeChatFriends() throws Exception {
        sheet.findViewById(R.id.wechat).performClick();
        // lastRequest is static and holds only the latest WeChat send, so it is read straight
        // after the tap.
        SendMessageToWX.Req sent = WXAPIFactory.lastRequest;
        // WXSceneSession is the WeChat chat scene, as opposed to the timeline.
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent.scene);
        String text = sent.message.description;
        // The text holds the name with its branch, both phone numbers joined by a comma, and the
        // page link for id 10001.
        assertTrue(text, text.startsWith("鼎香小笼 (人民广场店)") && text.contains("电话：6321 0001,6321 0002") && text.contains("/page/poi?id=10001"));
    }

    /** A QQ share first: WeChat tapped after it still sends the restaurant's own text, not the QQ text. */
    @Test
    public void aQQShareLeavesTheTextOfTheOtherChannels() throws Exception {
        sheet.findViewById(R.id.qqFriends).performClick();
        // If the QQ tap left its text in shared state, this WeChat send would carry that text
        // instead of the restaurant's.
        sheet.findViewById(R.id.wechat).performClick();
        String text = WXAPIFactory.lastRequest.message.description;
        assertTrue(text, text.startsWith("鼎香小笼 (人民广场店)"));
    }

    @Test
    public void offersTheStoreWhenWhatsAppIsMissing() throws Exception {
        sheet.findViewById(R.id.whatsapp).performClick();
        Screens.ok(sheet, "前往下载");
        assertEquals("market://details?id=com.whatsapp", Screens.next(sheet).getDataString());
    }

    @Test
    public void postsTheEditedTextToWeiboAndCopiesTheRestaurant() throws Exception {
        // The Weibo post is made as wb-3003.
        System.setProperty("sns.account.id", "wb-3003");
        sheet.findViewById(R.id.weibo).performClick();
        Activity edit = Screens.follow(sheet, 500);
        assertTrue(edit instanceof EditShareContentPopupActivity);
        EditText content = edit.findViewById(R.id.content);
        assertTrue(content.getText().toString().contains("鼎香小笼 (人民广场店)"));
        content.setText("小笼包很好吃");
        // Confirming sends the edited text. The post is read as the last entry, since POSTS may
        // still hold posts from earlier tests.
        Screens.answer(edit, R.id.edit_share_ok_btn);
        String post = StatusesAPI.POSTS.get(StatusesAPI.POSTS.size() - 1);
        // The user's text is followed by a space and the restaurant link, so the link survives
        // even when the prefilled text is replaced.
        assertTrue(post, post.startsWith("小笼包很好吃 http") && post.endsWith("/page/poi?id=10001"));
        Activity posted = Screens.follow(sheet, 300);
        assertEquals(Arrays.asList("已分享到微博", "确定"), Screens.texts(posted));

        // The same sheet, after the Weibo popup, also handles the copy option.
        sheet.findViewById(R.id.info).performClick();
        assertEquals(Arrays.asList("餐厅资料已复制到剪贴板", "确定"), Screens.texts(Screens.follow(sheet, 300)));
        ClipboardManager clipboard = (ClipboardManager) sheet.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("鼎香小笼 (人民广场店)"));
    }

    /** E-mail: a restaurant goes out under the restaurant subject with its label, a coupon under the coupon subject. */
    @Test
    public void mailsARestaurantAndACouponUnderTheirOwnSubjects() throws Exception {
        sheet.findViewById(R.id.email).performClick();
        Intent mail = Screens.next(sheet);
        assertEquals("与你分享一间餐厅", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body opens with a lead line, then a newline, then the restaurant's name.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("我想跟你分享这间餐厅：\n鼎香小笼 (人民广场店)"));

        Activity detail = Screens.coupon("90002");
        detail.findViewById(R.id.dragUpMenuShare).performClick();
        Activity couponSheet = Screens.follow(detail, 300);
        couponSheet.findViewById(R.id.email).performClick();
        // A coupon's sheet uses the coupon subject, not the restaurant one.
        assertEquals("与你分享一张优惠券", Screens.next(couponSheet).getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
