/*
 * Checks the settings page's texts and the about-us page it opens, then the register form's terms
 * links. The about page is an ORWebViewActivity whose WebView URL must start with the
 * norvitix.api.host property. The terms test finds the ClickableSpans in the form's terms text,
 * calls the second one's onClick directly and reads the Intent it starts.
 */
package com.norvitix.android.cn.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.Screens;
import com.norvitix.android.cn.TestApp;
import com.norvitix.android.cn.activity.setting.ORWebViewActivity;
import com.norvitix.android.cn.activity.setting.SettingsActivity;
import com.norvitix.android.cn.activity.setting.WelcomeActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J30: the settings page (cn: login row, about us, contact us, version) and the terms links of the register form. */
@RunWith(RobolectricTestRunner.class)
public class J30SettingsTest {
    @Test
    public void opensAboutUsFromTheSettingsPage() throws Exception {
        TestApp.ready();
        Activity settings = Screens.start(SettingsActivity.class);
        // The whole list in order: signed out, the login row reads not signed in, and the last
        // text is the version name with its code in brackets.
        assertEquals(Arrays.asList("设定", "尚未登录", "关于我们", "联系我们", "3.1.0 (31)"), Screens.texts(settings));
        settings.findViewById(R.id.about_us_grid).performClick();
        Activity about = Screens.follow(settings, 500);
        assertTrue(about instanceof ORWebViewActivity);
        assertEquals(Arrays.asList("关于我们"), Screens.texts(about));
        String url = ((WebView) about.findViewById(R.id.webview)).getUrl();
        // The URL is the API host from the system property followed by /page/aboutus.
        assertTrue(url, url.startsWith(System.getProperty("norvitix.api.host")) && url.endsWith("/page/aboutus"));
    }

    @Test
    public void registerFormLinksToTheTerms() throws Exception {
        TestApp.ready();
        Activity welcome = Screens.start(WelcomeActivity.class);
        welcome.findViewById(R.id.sign_up).performClick();
        TextView terms = welcome.findViewById(R.id.register_view_tnc);
        Spanned text = (Spanned) terms.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly two links, and the second covers the terms-of-use words.
        assertEquals(2, links.length);
        assertEquals("使用条款", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
        // Calling onClick on the span runs the link's action without a touch event.
        links[1].onClick(terms);
        Intent opened = Screens.next(welcome);
        assertEquals(ORWebViewActivity.class.getName(), opened.getComponent().getClassName());
        // The terms URL is a fixed address, not built from the API host property.
        assertEquals("http://www.norvitix.com.cn/info/tc.html", opened.getStringExtra("url"));
    }
}
