package com.norvitix.android.cn.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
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
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.manager.SettingManager;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** J30: the settings page (cn: login row, about us, contact us, version) and the terms links of the register form. */
@RunWith(RobolectricTestRunner.class)
public class J30SettingsTest {
    /** The server's configuration as the home page keeps it (or.server.getconfig), the about-us address among it. */
    private static void loadConfig() throws Exception {
        final boolean[] done = new boolean[1];
        SettingManager.getRegionSelectionWithCallback(new ORAPITaskCallback() {
            @Override
            public void onPostExecuteCallback(String result) {
                SettingManager.getRegionListFromJSONString(result, true);
                done[0] = true;
            }

            @Override
            public void onResultFail(Object obj) {
            }
        }, false, null);
        for (long end = System.currentTimeMillis() + 5000; !done[0] && System.currentTimeMillis() < end; Thread.sleep(50)) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void opensAboutUsFromTheSettingsPage() throws Exception {
        TestApp.ready();
        loadConfig();
        Activity settings = Screens.start(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        assertEquals(Arrays.asList("设定", "尚未登录", "关于我们", "联系我们", "3.1.0 (31)"), Screens.texts(settings));
        settings.findViewById(R.id.about_us_grid).performClick();
        Activity about = Screens.follow(settings, 500);
        assertTrue(about instanceof ORWebViewActivity);
        assertEquals(Arrays.asList("关于我们"), Screens.texts(about));
        String url = ((WebView) about.findViewById(R.id.webview)).getUrl();
        assertTrue(url, url.startsWith(System.getProperty("norvitix.api.host")) && url.endsWith("/page/aboutus"));
    }

    @Test
    public void registerFormLinksToTheTerms() throws Exception {
        TestApp.ready();
        Activity welcome = Screens.start(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
        welcome.findViewById(R.id.sign_up).performClick();
        TextView terms = welcome.findViewById(R.id.register_view_tnc);
        Spanned text = (Spanned) terms.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        assertEquals("使用条款", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
        links[1].onClick(terms);
        Intent opened = Shadows.shadowOf(welcome).getNextStartedActivity();
        assertEquals(ORWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://www.norvitix.com.cn/info/tc.html", opened.getStringExtra("url"));
    }
}
